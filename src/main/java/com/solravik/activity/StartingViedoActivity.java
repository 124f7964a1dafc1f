/*
 * Plays the bundled startup video and then offers a button to go home. The SurfaceView callback
 * creates the MediaPlayer once the surface exists, and playback starts only after both the
 * prepared and the size callbacks have arrived, in either order. showFallbackButton fades in the
 * go button and makes the surface clickable. It runs on a 2-second timer from onCreate, on a
 * playback error, on completion, when the surface goes away and when the player is released, and
 * its flag lets only the first call act. goHome builds the same home intent as the splash screen
 * and forwards its login extras.
 */
package com.solravik.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.solravik.App;
import com.solravik.activity.base.BaseActivity;
import com.solravik.activity.device.StatusBarUtil;
import com.solravik.util.AnimationHelper;
import com.solravik.util.AppManager;
import com.solravik.util.DebugLog2;
import com.solravik.util.StatusBarHelper;

public class StartingViedoActivity extends BaseActivity implements SurfaceHolder.Callback,
        OnCompletionListener, OnPreparedListener, OnVideoSizeChangedListener, OnBufferingUpdateListener {
    private int defaultDelay = 300;
    private String TAG = "StartingViedoActivity";
    private SurfaceView Playview = null;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private int videoWidth;
    private int videoHeight;
    /**
     * Set by onVideoSizeChanged and onPrepared respectively; both must be true before
     * startVideoPlayback runs, and doCleanUp resets them to false.
     */
    private boolean isVideoSizeKnown = false;
    private boolean isVideoReadyToBePlayed = false;
    // 跳过按钮是否已显示
    private int fallbackButtonShown = 0;
    // 按钮渐显动画
    private AnimationHelper mAnimationHelper;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.starting_video);
        DebugLog2.logDebug(TAG, "onCreate");
        AppManager.getInstance().addActivity(this);
        //设置状态栏
        StatusBarHelper.create(this).apply();
        StatusBarUtil.setStatusTextColor(false, this);
        fallbackButtonShown = 0;
        // 预加载sfv surfaceview
        Playview = findViewById(R.id.sfv_starting);
        surfaceHolder = Playview.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                showFallbackButton();
            }
        };
        // The button appears after 2 seconds even while the video plays, so the user can leave
        // early.
        handler.postDelayed(runnable, 2 * 1000);
    }

    ///初始化播放器，
    private void prepareVideo(Integer sleep) {
        // Size and readiness from an earlier player are reset before a new one is made.
        doCleanUp();

        // The URI embeds the package name com.solravik.activity and must match the installed
        // package.
        Uri uri = Uri.parse("android.resource://com.solravik.activity/raw/solravik");
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(this, uri);
            mediaPlayer.setDisplay(surfaceHolder);
            // prepare blocks until the resource is ready; any failure, such as a missing raw
            // resource, is logged and the go button is shown so the user is not stuck.
            mediaPlayer.prepare();

            // The prepared and size listeners between them start playback; see onPrepared and
            // onVideoSizeChanged.
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            DebugLog2.logException(TAG, "error: " + e.getMessage(), e);
            showFallbackButton();
        }

    }

    private void goHome() {
        // Same defaults as the splash screen's openHomeActivity, with the five login extras and a
        // centred toast added when alipay_user_id is present.
        Intent intent = new Intent(this, SolravikHomeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("hotelName", "");
        if (App.isFirstRun) {
            bundle.putString("cityName", "");
        } else {
            bundle.putString("cityName", getString(R.string.beijing));
        }
        bundle.putString("cityId", "1");
        bundle.putString("provinceId", "1");

        Intent launchIntent = getIntent();
        if (launchIntent != null && launchIntent.getExtras() != null && launchIntent.getExtras().containsKey("alipay_user_id")) {
            com.umeng.analytics.MobclickAgent.onEvent(this, "FromAliPlat");
            String userId = launchIntent.getStringExtra("alipay_user_id");
            String authCode = launchIntent.getStringExtra("auth_code");
            String appId = launchIntent.getStringExtra("app_id");
            String version = launchIntent.getStringExtra("version");
            String aliPlatVersion = launchIntent.getStringExtra("alipay_client_version");
            intent.putExtra("alipay_user_id", userId);
            intent.putExtra("auth_code", authCode);
            intent.putExtra("app_id", appId);
            intent.putExtra("version", version);
            intent.putExtra("alipay_client_version", aliPlatVersion);
            Toast toast = Toast.makeText(this, getString(R.string.alipay_login_toast), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        intent.putExtras(bundle);
        startActivity(intent);

        App.overrideActivityTransition(this, R.anim.zoomin, R.anim.zoomout);
        finish();
    }

    /**
     * Called from both onPause and onDestroy; the null check means the second call releases
     * nothing, and showFallbackButton's flag turns its second call into a no-op.
     */
    private void releaseMediaPlayer() {
        Log.v(TAG, "releaseMediaPlayer");
        if (mediaPlayer != null) {
            Log.v(TAG, "mMediaPlayer not null");
            mediaPlayer.release();
            mediaPlayer = null;
        }
        showFallbackButton();
    }

    private void doCleanUp() {
        Log.v(TAG, "doCleanUp");
        videoWidth = 0;
        videoHeight = 0;
        isVideoReadyToBePlayed = false;
        isVideoSizeKnown = false;
    }

    // 播放时，设置 SurfaceView 尺寸等于视频尺寸
    private void startVideoPlayback() {
        Log.v(TAG, "startVideoPlayback");
        // Fixing the holder's buffer to the video size, for example 720 by 1280, makes the surface
        // match the decoded frames.
        surfaceHolder.setFixedSize(videoWidth, videoHeight);
        mediaPlayer.start();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        Log.v(TAG, "onVideoSizeChanged called");
        // A zero size is logged and ignored, so playback waits for a later valid size.
        if (width == 0 || height == 0) {
            DebugLog2.logError(TAG, "invalid video width(" + width + ") or height(" + height + ")");
            return;
        }
        isVideoSizeKnown = true;
        videoWidth = width;
        videoHeight = height;
        //  准备 && 尺寸准备好了，之后，就可以播放了
        if (isVideoReadyToBePlayed && isVideoSizeKnown) {
            startVideoPlayback();
        }
    }

    // 视频播放完，切成直接展示button
    public void onCompletion(MediaPlayer arg0) {
        DebugLog2.logDebug(TAG, "onCompletion called");
        showFallbackButton();
    }

    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
        DebugLog2.logDebug(TAG, "surfaceChanged called");

    }

    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        DebugLog2.logDebug(TAG, "surfaceDestroyed called");
        // Once the surface is gone the video cannot be shown, so the button is offered instead.
        showFallbackButton();
    }

    // surface 创建后初始化播放器
    public void surfaceCreated(SurfaceHolder holder) {
        DebugLog2.logDebug(TAG, "surfaceCreated called");
        // The player is created here because setDisplay needs a surface that already exists.
        prepareVideo(5);
    }

    // 显示进入首页按钮，点击按钮或画面进入首页
    public void showFallbackButton() {
        DebugLog2.logDebug(TAG, "catchError");
        //防止多次调用导致按钮多次展现
        if (fallbackButtonShown == 0) {
            fallbackButtonShown = 1;
            mAnimationHelper = new AnimationHelper();
            Button go = findViewById(R.id.btn_video_go);

            mAnimationHelper.fadeIn(go, 1500, 0);

            go.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    goHome();
                }
            });
            logInfo("go", go.getWidth() + "," + go.getHeight());
            final SurfaceView sfv = findViewById(R.id.sfv_starting);
            // Tapping the video area also goes home, so the user need not find the button.
            sfv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    goHome();
                }
            });
        }
    }

    public void onPrepared(MediaPlayer mediaplayer) {
        DebugLog2.logDebug(TAG, "onPrepared called");
        // Playback starts here only if the size is already known; otherwise onVideoSizeChanged
        // starts it.
        isVideoReadyToBePlayed = true;
        if (isVideoReadyToBePlayed && isVideoSizeKnown) {
            startVideoPlayback();
        }
    }

    // 播放时的 callback
    public void onBufferingUpdate(MediaPlayer arg0, int percent) {
        DebugLog2.logDebug(TAG, "onBufferingUpdate percent:" + percent);
    }

    // 按返回键关闭页面
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen without going home, and onPause then releases the player.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //////生命周期
    @Override
    protected void onPause() {
        super.onPause();
        Log.v(TAG, "onPause");
        // The player is released on every pause, and the button is then shown through
        // releaseMediaPlayer.
        releaseMediaPlayer();
        doCleanUp();
    }

    protected void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy");
        releaseMediaPlayer();
        doCleanUp();
    }

}
