/*
 * Copies the fields of an SDK DPDrama into a plain holder, so callers keep a drama's id, index,
 * total, title, description, status, type and cover image without the SDK object; toString prints
 * them all on one line for logging.
 */
package app.ads;

import com.bytedance.sdk.dp.DPDrama;

public class DramaInfo {
    public long id;
    public int index;
    public int total;
    public String title;
    public String desc;
    public int status;
    public String type;
    public String coverImage;

    public DramaInfo(DPDrama drama) {
        id = drama.id;
        index = drama.index;
        total = drama.total;
        desc = drama.desc;
        status = drama.status;
        title = drama.title;
        type = drama.type;
        coverImage = drama.coverImage;
    }

    @Override
    public String toString() {
        return "id=" + id + ", idx = " + index + ", total = " + total + ", title=" + title + ", category=" + type
                + ", converImage=" + coverImage + ", desc=" + desc;
    }
}
