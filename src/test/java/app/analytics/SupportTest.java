/*
 * Checks helpers on a Robolectric application: ImageLoader asset decoding and its URL-keyed bitmap
 * cache, SystemUtils.md5, InstallationId's file-backed id and TypedEncryptor's delegation.
 */
package app.analytics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import app.encrypt.TypedEncryptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** J17: assets in the loader's format, the url image cache, the installation id, the encryptor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupportTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void assetsDecodeScaleAndUrlImagesAreCached() throws Exception {
        // A target width of 0 keeps the asset's own size, 64 px wide here.
        Bitmap icon = ImageLoader.loadAssetBitmap(app, "main_icon_hongbao.png", 0);
        assertEquals(64, icon.getWidth());
        // A width of 179 resizes the asset, and the height comes out as 100.
        Bitmap scaled = ImageLoader.loadAssetBitmap(app, "foods/sfc_menu_1.png", 179);
        assertEquals(179, scaled.getWidth());
        assertEquals(100, scaled.getHeight());
        assertNull(ImageLoader.loadAssetBitmap(app, "missing.png", 0));

        // The cache is keyed by the full URL, so a second URL on the same host still misses.
        ImageLoader.saveBitmapToCache("http://127.0.0.1/cover/1.jpg", icon);
        assertNotNull(ImageLoader.loadCachedBitmap("http://127.0.0.1/cover/1.jpg"));
        assertNull(ImageLoader.loadCachedBitmap("http://127.0.0.1/cover/2.jpg"));
        // Lowercase hex MD5 of "abc", the standard digest for that input.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SystemUtils.md5("abc"));
    }

    @Test
    public void installationIdIsWrittenOnceAndReadBack() throws Exception {
        String id = InstallationId.getInstallationId(app);
        assertTrue(id.startsWith("install-"));
        File file = new File(SystemUtils.getSavePath(app), "INSTALLATION");
        assertEquals(id, new String(Files.readAllBytes(file.toPath())));
        // Clearing the static field forces a reread from the INSTALLATION file. The device id set
        // afterwards does not replace the stored id.
        ReflectionHelpers.setStaticField(InstallationId.class, "installationId", null);
        InstallationId.setCachedDeviceId("oaid-0123456789");
        assertEquals(id, InstallationId.getInstallationId(app));
        assertTrue(SystemUtils.getSavePath(app).endsWith("/"));
    }

    @Test
    public void encryptorTypeAndDelegate() {
        byte[] data = {1, 2, 3};
        // With no delegate the type falls back to "a" and encrypt returns the same array. With a
        // delegate, both the type and the bytes come from it.
        TypedEncryptor plain = new TypedEncryptor(null, null);
        assertEquals("a", plain.encryptorType());
        assertSame(data, plain.encrypt(data, 3));
        TypedEncryptor reversing = new TypedEncryptor((source, length) -> new byte[] {source[2], source[1], source[0]}, "r");
        assertEquals("r", reversing.encryptorType());
        assertArrayEquals(new byte[] {3, 2, 1}, reversing.encrypt(data, 3));
    }
}
