/*
 * Runs the launch screen. On first run it shows a privacy dialog that can't be cancelled; once the
 * user agrees, or had agreed before, it starts the ad SDK and a race between a 3.5-second timer
 * and the OAID callback. Whichever side wins claimStartup runs continueStartup, which loads the
 * splash ad and sets GameStore.gameName from config, from the saved mode or from a server request.
 * tryProceed is called after each of these events and moves on only when startup has run, the
 * splash ad has started and closed, and gameName is set. Game mode fetches history and dramas
 * before opening ActivityHome; any other mode opens ActivityTools.
 */
package com.telmenia.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.ads.DramaInfo;
import app.ads.DramaManager;
import app.ads.PangleAdManager;
import app.analytics.AdReporter;
import app.analytics.GameStore;
import app.analytics.ImageLoader;
import app.analytics.InstallationId;
import app.analytics.RemoteLogger;
import app.analytics.SystemUtils;

import com.telmenia.core.RewardManager;
import com.telmenia.tools.ActivityTools;
import com.qianshao.sfxk.R;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ActivitySplash extends FragmentActivity   {
    /**
     * Static reference to this splash, set in onCreate. Callbacks use it to start activities,
     * finish the screen or read the package name.
     */
    private static Activity activity;
    private Timer timeoutTimer;
    private int permissionRequestCode = 123; // 申请的code
    private Dialog privacyDialog;
    private SpannableStringBuilder agreementText;

    /**
     * The three gates of tryProceed: adReady comes from the splash ad's start callback,
     * readyToProceed from continueStartup and adClosed from the ad-close event. They can arrive in
     * any order.
     */
    private boolean adReady = false, readyToProceed = false;
    private boolean adClosed = false;

    /**
     * Turns the agreement and privacy titles in the text into clickable links.
     */
    private CharSequence buildAgreementText(String tvText) {
        // 获取隐私政策url
        String privacyUrl = GameStore.getConfigString(this,"privacyUrl");
        // 用户协议url
        String agreementUrl =GameStore.getConfigString(this,"serviceUrl");
        // 正则表达式匹配后的结果存放到agreementText
        agreementText = new SpannableStringBuilder(tvText);

        // 正则匹配“《用户协议》”
        Pattern pattern = Pattern.compile("《用户协议》");
        // Each match becomes a link to its URL, and every occurrence of either title is linked.
        // Text containing neither title is returned without spans.
        Matcher matcher = pattern.matcher(agreementText);
        while (matcher.find()) {
            // 将匹配字符设置为点击链接
            addLinkSpan(agreementText, matcher, agreementUrl);

        }
        // 正则匹配“《隐私政策》”
        pattern = Pattern.compile("《隐私政策》");
        matcher = pattern.matcher(agreementText);
        while (matcher.find()) {
            // 将匹配字符设置为点击链接
            addLinkSpan(agreementText, matcher, privacyUrl);
        }

        return agreementText;
    }
    // try start home page or show tool page
    private void tryProceed() {
        // Returns early until all three flags are true and gameName is non-empty. readyToProceed
        // is cleared right after these checks, so only the first call that passes them starts the
        // next screen.
        if(!(readyToProceed && adReady && adClosed)) return;
        // In the non-game branch, gameName is set later by fetchAdParams, whose callback calls
        // tryProceed again, so returning here does not end startup.
        if(GameStore.gameName == null || GameStore.gameName.isEmpty()) return;
        readyToProceed = false;
        if( GameStore.gameName.equals("game") ) {
            openGameHome();
        }else {
            // start tools
            startActivity(new Intent(activity, ActivityTools.class));
            activity.finish();
        }
    }


    /**
     * load sdk
     */
    private void continueStartup() {
        // Runs on whichever thread won claimStartup: the 3.5-second timer's thread, or the delay
        // timer's thread after an OAID result.
        SystemUtils.init(this);
        loadSplashAd();

        // kPermissionsRequested is stored as the string false or true. Only a launch that finds
        // false turns on GameStore.debugEnabled for that run, and it then saves true.
        String permissionsRequested = (String) GameStore.getNormalValue(this,"kPermissionsRequested","false");
        if(permissionsRequested.equals("false")) {
            GameStore.debugEnabled = true;//第一次启动时 记录
            GameStore.putNormalValue(this,"kPermissionsRequested", "true");
        }
        String lastModel = (String) GameStore.getNormalValue(this, "k_app_model", "");
        String modelVal = GameStore.getConfigString(this, "model");
        // Game mode is chosen without a request if the config says so or an earlier run saved
        // k_app_model as game. Otherwise gameName keeps its current value until fetchAdParams
        // answers.
        if(modelVal.equals("game") || lastModel.equals("game") ) {
            GameStore.gameName = "game";
        } else {
            fetchAdParams(modelVal);
        }

        // Set only at this point, so tryProceed cannot move on before the mode decision above has
        // been made or its request started.
        readyToProceed = true;
        tryProceed();
    }


    /**
     * The timer and the OAID callback both call this; only the first gets true, stops the timer
     * and goes on to start up.
     */
    private synchronized boolean claimStartup() {
        // A null timer means the other side has already claimed startup. The synchronized
        // check-and-clear lets exactly one caller receive true.
        if (timeoutTimer == null) return false;
        timeoutTimer.cancel();
        timeoutTimer = null;
        return true;
    }

    private void startLoading() {
        // open a timer to make open time less than 3.5 s
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer's thread ends with the claim, whichever side wins it.
                if (claimStartup()) continueStartup();
            }
        }, 3500);
        // The SDK config is read from an XML resource and passed to PangleAdManager before the
        // OAID callback is registered.
        Map<String, Object> adConfig =  GameStore.parseXmlConfig(this, R.xml.sdk_config_msdk);
        PangleAdManager.init(getApplication(), adConfig);
        PangleAdManager.setOaidCallback(new PangleAdManager.OaidCallback() {
            @Override
            public void onResult(int code, String oaid) {
                InstallationId.setCachedDeviceId(oaid);
                if (!claimStartup()) return;
                // After winning the claim, startup waits one more second on a new timer, which
                // cancels itself inside its task so that timer's thread ends.
                final Timer delay = new Timer();
                delay.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        delay.cancel();
                        continueStartup();
                    }
                }, 1000);
            }
        });
    }


    /**
     * begin splash
     */
    private void beginSplash() {
        startLoading();
    }
    private void loadSplashAd() {
        FrameLayout adContainer = (FrameLayout) findViewById(R.id.framelayout_splash_ad);
        //load splash ad
        AdReporter.setListener(new AdReporter.AdEventListener() {
            @Override
            public void onEvent(String eventName, int code, int adType, int opportunity, String msg, JSONObject data) {
                // Only "ad_closed" with opportunity 6, which the splash reports, counts as the
                // splash ad closing.
                if (opportunity == 6 && eventName.equals("ad_closed")) {
                    adClosed = true;
                    tryProceed();
                }
            }
        });
        // onStart sets adReady whatever code it reports.
        PangleAdManager.onActivityCreate(this,adContainer,new DramaManager.InitCallback() {
            @Override
            public void onStart(int code) {
                adReady = true;
                tryProceed();
            }
        });

        DramaManager.bindContainer(this, null);
    }
    /**
     * Asks the server for ad params; if it returns any, the app switches to game mode.
     * @param modelVal
     */
    private void fetchAdParams(final String modelVal) {
        String adParamId = GameStore.getConfigString(getApplication(),"adParamId");
        // The URL is the configured adParamUrl with adParamId appended, followed by the package
        // name, hashed device ID and channel as query parameters.
        String url = GameStore.getConfigString(getApplication(), "adParamUrl") + adParamId;
        String packageName = activity.getPackageName();
        String deviceId =  InstallationId.getHashedDeviceIds(activity);
        int channel = GameStore.getChannel();
        url += "?packageName=" + packageName + "&deviceId=" + deviceId + "&channel=" + channel ;
        RemoteLogger.get(url,new RemoteLogger.Callback(){
            @Override
            public void onResult(int code, String resp) {
                // Defaults to the configured model. A non-200 code, an empty body, a parse error
                // or a missing params object all leave it unchanged.
                String result = modelVal;
                if(code == 200 && resp.length() > 0) {
                    try {
                        JSONObject rJson = new JSONObject(resp);
                        JSONObject param = rJson.optJSONObject("params");
                        if(param != null){
                            result = "game";
                            // Saving game mode makes later launches take the game branch in
                            // continueStartup without making this request.
                            GameStore.putNormalValue(activity,"k_app_model","game");
                        }
                    }catch (Exception e){
                    }
                }
                GameStore.gameName = result;
                tryProceed();
            }
        });
    }
    private void openHome(String info) {
        // Opens ActivityHome and finishes the splash once the drama request answers, whatever its
        // code or list.
        DramaManager.requestAllDrama2(true,1, RewardManager.maxFreeRewardCount, true, new DramaManager.DramaListCallback() {
            @Override
            public void onDramas(int code, List<DramaInfo> list) {
                Intent mainIntent = new Intent(activity, ActivityHome.class);
                startActivity(mainIntent);
                activity.finish();
            }
        });
    }
    private void openGameHome() {
        // async fetch history data
        DramaManager.getDramaHistory2(true, new DramaManager.DramaListCallback() {
            @Override
            public void onDramas(int code, List<DramaInfo> list) {
                openHome(null);
            }
        });
    }
    /**
     * Colors and links the current match range. The color goes on the agreementText field and the
     * click span on the passed builder, which are the same object when called from
     * buildAgreementText.
     */
    private void addLinkSpan(SpannableStringBuilder spannableStringBuilder, Matcher matcher, String url) {
        int start = matcher.start();
        int end = matcher.end();
        ClickableSpan clickableSpan = new ClickableSpan() {
            // 点击事件
            @Override
            public void onClick(View view) {
                // Hands the URL to whatever app handles ACTION_VIEW for it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }
            // 文字样式
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };
        // 字体颜色
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xFFFF7E00);
        agreementText.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    private void showPrivacyDialog() {
        // 获取 View
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_show, null);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        // 生成协议部分文本内容
        CharSequence charSequence = buildAgreementText(tvContent.getText().toString());
        tvContent.setText(charSequence);
        // 设置文本可单击
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        // 创建对话框
        privacyDialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();
        // 显示对话框
        privacyDialog.show();
        // 设置用户协议对话框不可取消
        privacyDialog.setCancelable(false);
        // 设置用户协议对话框大小
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        WindowManager.LayoutParams params = privacyDialog.getWindow().getAttributes();
        // The dialog takes 80% of each screen dimension using integer math; for example, 1080x2340
        // pixels gives 864x1872.
        params.width = displayMetrics.widthPixels * 80 / 100;
        params.height = displayMetrics.heightPixels * 80 / 100;
        privacyDialog.getWindow().setAttributes(params);
        privacyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 123 resumes startup; any other result is ignored.
        if (requestCode == permissionRequestCode) {
            beginSplash();
        }
    }

    public void onClickAgree(View v) {
        // 关闭对话框
        privacyDialog.dismiss();
        // Saving the agreement means later launches skip the dialog and go straight to beginSplash
        // from onCreate.
        GameStore.putNormalValue(this, "userAgreementResult", true);
        beginSplash();
    }
    public void onClickDisagree(View v) {
        // 关闭对话框
        privacyDialog.dismiss();
        // Declining ends the whole process, not just this activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // A launch into an existing task finishes at once, so startup does not run a second time.
        if (!isTaskRoot()) {
            // If this is not the root Activity, finish this Activity
            finish();
            return;
        }

        ImageLoader.updateScreenMetrics(this);


        // 布局全屏显示
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        activity = this;
        setContentView(R.layout.activity_splash);
        // onClickAgree stores userAgreementResult as a Boolean; it is read here with false as the
        // default.
        boolean agreed = (Boolean)GameStore.getNormalValue(this, "userAgreementResult",false);
        if (agreed) {
            // show Splash activity
            beginSplash();
        } else {
            // show privacy
            showPrivacyDialog();
        }

    }

    @Override
    protected void onDestroy() {
        Log.d("##SplashActivity","onDestroy");
        super.onDestroy();
        // Dismisses the dialog if one was created, so it is not left on a destroyed activity.
        if(privacyDialog != null) privacyDialog.dismiss();
    }

    // back and home keys are swallowed while the splash is shown
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void onPause() {
        Log.d("##SplashActivity","onPause");
        super.onPause();
    }
    @Override
    protected void onResume() {
        Log.d("##SplashActivity","onResume");
        super.onResume();
    }

}
