package com.selneria.jetaudio;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import com.selneria.jetaudio.ui_component.JOutlineTextView;
import com.selneria.jetaudio.ui_component.RepeatingImageButton;
import com.selneria.jetaudio.webserver.JWebServerService;
import unnamed.ColorMath;
import unnamed.LatencyDialog;
import unnamed.ListItem;
import unnamed.Logger;
import unnamed.MediaFile2;
import unnamed.PathUtils;
import unnamed.TouchGestureHandler;

public class MediaPlaybackActivity extends Activity_Base implements View.OnClickListener, View.OnLongClickListener,
                                                GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
                                                DialogInterface.OnDismissListener,
                                                SeekBar.OnSeekBarChangeListener, Animation.AnimationListener,
                                                View.OnCreateContextMenuListener {
    public ImageButton playPauseButton;        // 재생/일시정지 버튼
    public RepeatingImageButton fastForwardButton;        // >> 버튼
    public RepeatingImageButton prev2Button;    // << 버튼
    public ImageButton timerButton;            // Sleep Timer 버튼
    public ImageButton wifiButton;                // Wi-Fi 버튼
    public ImageButton slowSpeedButton;
    public ImageButton fastSpeedButton;
    public ImageButton repeatButton2;
    public ImageButton muteButton;            // 음소거 버튼

    public SharedPreferences.Editor prefsEditor;    // 설정값 편집기

    public View audioPlayerView;    // 팝업 메뉴의 기준 뷰

    public GestureDetector gestureDetector2;                // 터치 이벤트 감지기
    public TouchGestureHandler albumArtLoader;            // 멀티 터치 감지기

    public boolean muted = false;                            // 음소거 상태 플래그

    public boolean isEqualizerVisible = false;                // true 이면 volumeSeekBar 진행값을 갱신하지 않음

    public SeekBar volumeSeekBar;
    public SeekBar volumeSeekBar2;
    public boolean isVolume2Touching = false;                // volumeSeekBar2 터치 상태 플래그

    public boolean controlsHidden = false;

    /**
     * This is true when the stored speed is below 100, that is, when the slow option is active.
     */
    public boolean isCoverVisible = false;                // 느린 속도 선택 상태
    public boolean fastSpeedEnabled = false;

    public boolean newAlbumArt2 = false;
    public Bitmap albumArtBitmap2 = null;                    // 앨범 아트 비트맵

    public String fastSpeedOption = "120";        // SharedPrefs 에서 읽어오는 빠른 속도 설정값
    public String slowSpeedOption = "80";        // SharedPrefs 에서 읽어오는 느린 속도 설정값
    public String defaultBalanceText = "100";        // 기본 속도값

    /**
     * A value of 0 means the default label color has not been captured yet. See
     * updateSpeedButtonsAndText.
     */
    public int lastVolumeLevel = 0;            // 속도 텍스트 색상
    public int lastBalanceLevel = 0;            // 속도 텍스트 외곽선 색상

    public int pendingSelection = -1;            // Theme 설정 저장용 임시변수
    public int repeatMode = 0;                // A-B 텍스트 색상

    public int exitOnFinish = 0;            // 타이머 아이콘 애니메이션 프레임
    public int visualizerPendingMode = 0;            // Wi-Fi 아이콘 깜빡임 상태

    public float panValue = 0.0F;

    public Bundle savedState = null;                                        // 음성 검색 인텐트의 extras

    public final void showPlaybackWindowDialog() {    // Theme 설정 다이얼로그를 띄움
        final String prevSelection = prefs.getString("playbackwindow_background_preferences",
                "3");    // 현재 선택된 Theme
        // Integer.valueOf throws here if the stored value is not a decimal integer. Nothing in
        // this method catches it.
        pendingSelection = Integer.valueOf(prevSelection);                    // Theme 설정 저장용 임시변수에 현재 Theme를 설정

        int selectedIndex = AppUtils.getLayoutThemeType(this);
        CharSequence[] items = AppUtils.getThemeNames(this, selectedIndex);            // Theme 목록 텍스트

        // Theme 설정 다이얼로그
        AlertDialog.Builder builder = new AlertDialog.Builder(this)                    // 설정 다이얼로그를 생성
                .setTitle(R.string.layout_theme_preference_title)                        // 설정 다이얼로그 타이틀 지정
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() // 취소 버튼
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing a row only records it in the pending selection. The preference
                        // is written only on OK and only when the choice differs, so Cancel leaves
                        // the stored theme untouched. It is stored as a decimal string because it
                        // is read back with getString.
                        if (MediaPlaybackActivity.getPendingSelection(MediaPlaybackActivity.this) != Integer.valueOf(prevSelection))    // 임시변수와 변경 전 선택항목을 비교
                        {
                            MediaPlaybackActivity.getPrefsEditor(MediaPlaybackActivity.this).putString("playbackwindow_background_preferences",
                                    Integer.toString(MediaPlaybackActivity.getPendingSelection(MediaPlaybackActivity.this))).commit();    // 다른 경우, prefs에 저장
                            AppUtils.logEvent(MediaPlaybackActivity.this, "PlayerThemeChange", "theme",
                                    MediaPlaybackActivity.getPendingSelection(MediaPlaybackActivity.this), "from", 1);
                        }
                    }
                })
                .setSingleChoiceItems(items, Integer.valueOf(prevSelection), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MediaPlaybackActivity.setSelectedBackground(MediaPlaybackActivity.this, which);
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public final void setPlayPauseButtons(boolean disable) {
        try {
            if (playbackService != null) {
                // In play state 4 the button is left unchanged. Otherwise it is selected when
                // disable is false.
                if (playbackService.getPlayState() != 4) {
                    playPauseButton.setSelected(!disable);
                }
            }
        } catch (Exception e) {
        }
    }

    public final void updateABREPTexts() {
        try {
            JOutlineTextView fastSpeedText = findViewById(R.id.fastSpeedText);
            JOutlineTextView slowSpeedText = findViewById(R.id.slowSpeedText);
            JOutlineTextView ABSelectA = findViewById(R.id.ABSelectA);
            JOutlineTextView ABSelectB = findViewById(R.id.ABSelectB);
            ImageButton ABSelect = findViewById(R.id.ABSelect);
            long a = playbackService.getABStartPosition();
            long b = playbackService.getABEndPosition();

            // These colors are cached in fields that updateSpeedButtonsAndText later uses to
            // restore deselected labels. A light background gets the dark variants and the other
            // case gets the light ones.
            if (isLightBackground()) {
                prev2Button.setImageResource(R.drawable.rewind_normal);
                fastForwardButton.setImageResource(R.drawable.fast_forward_normal);
                lastVolumeLevel = getResources().getColor(R.color.player_podcast_text);
                lastBalanceLevel = getResources().getColor(R.color.player_podcast_text_shadow);
                repeatMode = getResources().getColor(R.color.player_podcast_text);
                ABSelect.setImageResource(R.drawable.speed_ab_arrow);
            } else {
                prev2Button.setImageResource(R.drawable.rewind_normal_light);
                fastForwardButton.setImageResource(R.drawable.fast_forward_normal_light);
                lastVolumeLevel = getResources().getColor(R.color.player_podcast_text_light);
                lastBalanceLevel = getResources().getColor(R.color.player_podcast_text_shadow_light);
                repeatMode = getResources().getColor(R.color.player_podcast_text_light);
                ABSelect.setImageResource(R.drawable.speed_ab_arrow_light);            }
            // A selected speed label keeps the contrast color chosen in updateSpeedButtonsAndText,
            // so only unselected labels take the theme colors.
            if (!fastSpeedButton.isSelected()) {
                fastSpeedText.setTextColor(lastVolumeLevel);
                fastSpeedText.setStroke(lastBalanceLevel);
            }
            if (!slowSpeedButton.isSelected()) {
                slowSpeedText.setTextColor(lastVolumeLevel);
                slowSpeedText.setStroke(lastBalanceLevel);
            }

            // A set A or B point (above 0) keeps its current text color, while the stroke always
            // follows the theme.
            if (a <= 0)
                ABSelectA.setTextColor(repeatMode);

            ABSelectA.setStroke(lastBalanceLevel);
            if (b <= 0)
                ABSelectB.setTextColor(repeatMode);

            ABSelectB.setStroke(lastBalanceLevel);
        } catch (Exception e) {
        }
    }

    /*
     * 시각화 지연 시간 설정 다이얼로그를 띄운다.
     */
    public final void showVisualizationLatencyDialog() {

        String key = getLatencyKey();
        String title = getString(R.string.visualization_latency_title);
        // Bluetooth latency keys get the device name in the title, or a generic Bluetooth label
        // when no name is available.
        if (key.startsWith("player_visualization_latency_bluetooth")) {
            String devname = (playbackService != null) ? playbackService.getBluetoothDeviceName() : "";
            if (!TextUtils.isEmpty(devname)) {
                title += " (BT/" + devname + ")";
            } else {
                title += " (" + getString(R.string.sfx_profile_bluetooth) + ")";
            }

        }

        // All three tracking callbacks push the same value, so the latency is applied live while
        // dragging, not only on release.
        LatencyDialog dialog = new LatencyDialog(this, title, key, new LatencyDialog.LatencyListener() {
            @Override
            public void onStartTracking(int id, int percent) {
                if (MediaPlaybackActivity.getEqualizerPanel(MediaPlaybackActivity.this) != null) {
                    MediaPlaybackActivity.getEqualizerPanel(MediaPlaybackActivity.this)
                            .setLatency(MediaPlaybackActivity.getIntState(MediaPlaybackActivity.this), percent);
                }
            }
            @Override
            public void onProgressChanged(int id, int percent) {
                Logger.log("VIS: seekbar changed: " + id + ", " + percent);
                if (MediaPlaybackActivity.getEqualizerPanel(MediaPlaybackActivity.this) != null) {
                    MediaPlaybackActivity.getEqualizerPanel(MediaPlaybackActivity.this)
                            .setLatency(MediaPlaybackActivity.getIntState(MediaPlaybackActivity.this), percent);
                }
            }
            @Override
            public void onStopTracking(int id, int percent) {
                if (MediaPlaybackActivity.getEqualizerPanel(MediaPlaybackActivity.this) != null) {
                    MediaPlaybackActivity.getEqualizerPanel(MediaPlaybackActivity.this)
                            .setLatency(MediaPlaybackActivity.getIntState(MediaPlaybackActivity.this), percent);
                }
            }
        });

        dialog.setMax(100)
                .setValue(50)
                .setMin(10)
                .setDefaultValue(50 )
                .setOffset(50)
                .setShowValue(true)
                .setUnit(getString(R.string.msec_unit), " ")
                .setSummary(getString(R.string.visualization_latency_summary))
                .setDefaultButtonText(getString(R.string.setdefault));
        dialog.show();
    }

    /**
     * 현재 곡의 메뉴를 액션 팝업으로 띄운다.
     *
     * @param v 메뉴를 요청한 뷰
     */
    public void showContextMenu(View v) {
        try {
            ListItem dialog = showActionPopup(audioPlayerView, R.layout.action_item_context_menu);
            PopupMenu popup = new PopupMenu(this, v);
            Menu popupMenu = popup.getMenu();
            MediaFile2 song = AppUtils.getCurrentMediaFile();
            String[] artistalbum;
            // The preference toolbar button gets the playlist items and every other view gets the
            // song items.
            if (v.getId() == R.id.tb_preference) {
                artistalbum = addPlaylistMenuItems(popupMenu,song);
            } else {
                artistalbum = addSongMenuItems(popupMenu,song);
            }

            // The header is set only when exactly two strings come back, used as artist and album.
            if (artistalbum != null && artistalbum.length == 2) {
                dialog.setHeader(artistalbum[0], artistalbum[1], albumArtBitmap2);
            }
            popupMenu.add(1000000, 199, 0, "@B" + getString(R.string.cancel)).setIcon(R.drawable.ic_menu_cancel);

            dialog.setMenu(popupMenu);
            // Handle a menu item click
            dialog.setOnMenuItemClickListener(new PopupMenuItemListener(this, v));
            // Any exception here means no popup is shown at all.
            showActionMenu(dialog, audioPlayerView);
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemSelected2(ListItem list, int key_id, int keyCode, int group) {
        switch (group) {
            case 20:
                // Key 0 starts visualization. Key 1 flips the enabled state from the current
                // readiness, and the titles are then refreshed so the menu shows the new state.
                if (keyCode == 0) {
                    startVisualization();
                } else if (keyCode == 1) {
                    // 시각화
                    if (!isVisualizationReady()) {
                        setVisualizationEnabled(true);
                    } else {
                        setVisualizationEnabled(false);
                    }
                    updateMenuTitles(list);
                }
                break;
        }
    }

    public final void updateTimerAndWifiIcons() {        // Timer 와 WiFi 아이콘 업데이트
        if (AppUtils.isSleepTimerOn(this)) {
            // The frame runs 0..7 and frame 0 shows the off icon, so the timer icon blinks off
            // once every 8 calls. For example, 7 + 1 wraps to 0. While the sleep timer is off, the
            // icon is left as it is.
            exitOnFinish = (exitOnFinish + 1) % 8;    // 다음 애니메이션 프레임
            int img_res = R.drawable.tb_timer_off_normal;
            if (isNightMode()) {
                switch (exitOnFinish) {
                    case 1:
                        img_res = R.drawable.tb_timer_on_normal_1;
                        break;
                    case 2:
                        img_res = R.drawable.tb_timer_on_normal_2;
                        break;
                    case 3:
                        img_res = R.drawable.tb_timer_on_normal_3;
                        break;
                    case 4:
                        img_res = R.drawable.tb_timer_on_normal_4;
                        break;
                    case 5:
                        img_res = R.drawable.tb_timer_on_normal_5;
                        break;
                    case 6:
                        img_res = R.drawable.tb_timer_on_normal_6;
                        break;
                    case 7:
                        img_res = R.drawable.tb_timer_on_normal_7;
                        break;
                    default:    // 꺼짐 아이콘
                        img_res = R.drawable.tb_timer_off_normal;
                        break;
                }
            } else {
                switch (exitOnFinish) {
                    case 1:
                        img_res = R.drawable.tb_timer_on_light_normal_1;
                        break;
                    case 2:
                        img_res = R.drawable.tb_timer_on_light_normal_2;
                        break;
                    case 3:
                        img_res = R.drawable.tb_timer_on_light_normal_3;
                        break;
                    case 4:
                        img_res = R.drawable.tb_timer_on_light_normal_4;
                        break;
                    case 5:
                        img_res = R.drawable.tb_timer_on_light_normal_5;
                        break;
                    case 6:
                        img_res = R.drawable.tb_timer_on_light_normal_6;
                        break;
                    case 7:
                        img_res = R.drawable.tb_timer_on_light_normal_7;
                        break;
                    default:    // 꺼짐 아이콘
                        img_res = R.drawable.tb_timer_off_light_normal;
                        break;
                }
            }

            timerButton.setImageResource(img_res);
        }
        // refresh Wifi status
        int port = JWebServerService.getPort();
        // A non-negative port toggles the phase on each call, so the Wi-Fi icon blinks.
        if (port >= 0) {
            visualizerPendingMode = (visualizerPendingMode + 1) % 2;    // 켜짐/꺼짐 아이콘 번갈아 표시
            int img_res = R.drawable.tb_wifi_off_light_normal;
            if (isNightMode()) {
                switch (visualizerPendingMode) {
                    case 1:    // wi-fi 켜짐
                        img_res = R.drawable.tb_wifi_on_normal;
                        break;
                    default:
                        img_res = R.drawable.tb_wifi_off_normal;
                        break;
                }
            } else {
                switch (visualizerPendingMode) {
                    case 1:    // wi-fi 켜짐
                        img_res = R.drawable.tb_wifi_on_light_normal;
                        break;
                    // Phase 0 keeps the light off icon set above.
                    default:
                        break;
                }
            }
            wifiButton.setImageResource(img_res);
        } else if (visualizerPendingMode != 0) {
            // force off
            visualizerPendingMode = 0;
            if (isNightMode()) {
                wifiButton.setImageResource(R.drawable.tb_wifi_off_normal);
            } else {
                wifiButton.setImageResource( R.drawable.tb_wifi_off_light_normal);
            }
        }
    }

    public final void applySpeedOptions() {
        updateSpeedButtonsAndText(getSpeedIconRes(slowSpeedOption, isCoverVisible), getSpeedIconRes(defaultBalanceText, false), getSpeedIconRes(fastSpeedOption, fastSpeedEnabled));
    }
    public final void handleSearchIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) return;
        if (intent.getAction().equals("android.media.action.MEDIA_PLAY_FROM_SEARCH")) {
            // 음성검색을 통해 노래를 플레이.. 아이템을 지정한다.
            savedState = intent.getExtras();
            handleVoiceSearchQuery();
        }
    }

    /**
     * The first argument drives the slow button and its label and the third drives the fast ones,
     * despite the parameter names. applySpeedOptions passes the slow icon first and the fast icon
     * third.
     */
    public final void updateSpeedButtonsAndText(int fastSpeedResId, int slowSpeedResId, int defaultSpeedResId) {

        try {
            TextView s2 = (TextView) findViewById(R.id.fastSpeedText);
            TextView s1 = (TextView) findViewById(R.id.slowSpeedText);

            // A value of 0 means the default label colors have not been captured yet, so they are
            // read once from the slow label as laid out. A color that really is 0 cannot be told
            // apart from "not captured".
            if (lastVolumeLevel == 0) {
                lastVolumeLevel = s1.getCurrentTextColor();
                lastBalanceLevel = ((JOutlineTextView) s1).getStrokeColor();
            }
            if (fastSpeedResId == R.drawable.slowspeed_none_selected) {
                slowSpeedButton.setSelected(true);
                // set text color depending on background for selected state
                try {
                    // The selected label's color is picked for contrast against the button's
                    // pressed-state tint. When no tint list is set, this lookup throws into the
                    // inner catch. The button still ends up selected, only the label keeps its old
                    // color.
                    if (ColorMath.isLightColor(slowSpeedButton.getImageTintList().getColorForState(new int[]{
                            android.R.attr.state_pressed,}, 0/* not set*/))) {
                        s1.setTextColor(getResources()
                                .getColor(R.color.player_podcast_text));
                    } else {
                        s1.setTextColor(getResources()
                                .getColor(R.color.player_podcast_text_light));
                    }
                    ((JOutlineTextView) s1).setStroke(0);

                } catch (Exception e) {
                }
            } else {
                slowSpeedButton.setSelected(false);
                if (lastVolumeLevel != 0) {
                    s1.setTextColor(lastVolumeLevel);
                    ((JOutlineTextView) s1).setStroke(lastBalanceLevel);
                }
            }

            if (defaultSpeedResId != R.drawable.fastspeed_none_selected) {
                fastSpeedButton.setSelected(false);
                if (lastVolumeLevel != 0) {
                    s2.setTextColor(lastVolumeLevel);
                    ((JOutlineTextView) s2).setStroke(lastBalanceLevel);
                }
            } else {
                fastSpeedButton.setSelected(true);
                // set text color depending on background for selected state
                try {
                    if (ColorMath.isLightColor(fastSpeedButton.getImageTintList().getColorForState(new int[]{
                            android.R.attr.state_pressed,}, 0/* not set*/))) {
                        s2.setTextColor(getResources()
                                .getColor(R.color.player_podcast_text));
                    } else {
                        s2.setTextColor(getResources()
                                .getColor(R.color.player_podcast_text_light));
                    }
                    ((JOutlineTextView) s2).setStroke(0);
                } catch (Exception e) {
                }
            }

            // show text adjusted depending on selected state
            if (defaultSpeedResId == R.drawable.fastspeed_none_normal || defaultSpeedResId == R.drawable.fastspeed_none_selected) {
                if (s2 != null) {
                    s2.setVisibility(View.VISIBLE);
                    s2.setText(Integer.valueOf(fastSpeedOption) + "%");
                }
            } else {
                if (s2 != null) s2.setVisibility(View.INVISIBLE);
            }
            if (fastSpeedResId == R.drawable.slowspeed_none_normal || fastSpeedResId == R.drawable.slowspeed_none_selected) {
                if (s1 != null) {
                    s1.setVisibility(View.VISIBLE);
                    s1.setText(Integer.valueOf(slowSpeedOption) + "%");
                }
            } else {
                if (s1 != null) s1.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
        }
    }

    public final void initGestureListeners() {
        // 탭과 두번탭 이벤트 감지기 (제스처 감지기)
        gestureDetector2 = new GestureDetector(this, this);
        // 멀티터치 더블탭 이벤트
        albumArtLoader = new TouchGestureHandler() {

            @Override
            public void onTwoFingerDoubleTap(MotionEvent e, int pointerCount) {
                Logger.log("MT: onTwoFinger Double Tap");
                // With a positive gesture direction while the controls are visible, a two-finger
                // double tap applies the keep-last setting and stops there. Otherwise it cycles
                // the repeat mode.
                if (MediaPlaybackActivity.getGestureDirection(MediaPlaybackActivity.this, e) > 0
                        && MediaPlaybackActivity.isControlsVisible(MediaPlaybackActivity.this)) {
                    MediaPlaybackActivity.applyKeepLastPlayControlSetting(MediaPlaybackActivity.this, true);
                    return;
                }
                MediaPlaybackActivity.runCycleRepeatMode(MediaPlaybackActivity.this);
            }

            @Override
            public void onThreeFingerDoubleTap(MotionEvent e, int pointerCount) {
                Logger.log("MT: onThreeFinger Double Tap");
                MediaPlaybackActivity.refreshSeekControls(MediaPlaybackActivity.this);
            }
        };

    }

    /*
     *  현재 값으로 두 SeekBar를 갱신하고, 필요하면 값 텍스트를 표시한다.
     */
    public final void updateSeekProgress(boolean showText) {
        try {
            int vol = getSystemVolumePercent();
            // The main bar is not updated while isEqualizerVisible is true, and the second bar is
            // not updated while it is being dragged, so its thumb does not jump under the finger.
            // The value text shows only when neither case applies.
            if (!isEqualizerVisible) {
                volumeSeekBar.setProgress(vol);
            }

            if (!isVolume2Touching && volumeSeekBar2 != null) {
                volumeSeekBar2.setProgress(vol);
            }
            if (!isEqualizerVisible && !isVolume2Touching && showText) {
                showVolumeText(true, vol);
            }
        } catch (Exception e) {
        }
    }

    /*
     * 음소거 상태를 버튼에 반영하고, 선택적으로 toast도 띄워준다.
     */
    public final void updateMuteState(boolean mute, boolean unmute) {
        // Both buttons follow the muted field, not the arguments. The two flags only decide
        // whether a toast is shown for each direction. For example, updateMuteState(false, true)
        // while unmuted shows the mute_off toast.
        muteButton.setSelected(muted);
        if (repeatButton2 != null) repeatButton2.setSelected(muted);
        if (muted) {
            if (mute) {
                showToastResource(R.string.mute_on);
            }
        } else {
            if (unmute) {
                showToastResource(R.string.mute_off);
            }
        }
    }

    public final void loadSpeedOptions() {
        String speed = prefs.getString("speed_option", "100");
        fastSpeedOption = prefs.getString("speed_fast_option", "120");
        slowSpeedOption = prefs.getString("speed_slow_option", "80");

        // 정상적인 값이 아니면 초기화한다. (10진수 이외의 값일 경우 예외처리)
        try {
            Integer.valueOf(speed);
            Integer.valueOf(fastSpeedOption);
            Integer.valueOf(slowSpeedOption);
        } catch (Exception e) {
            speed = "100";
            fastSpeedOption = "120";
            slowSpeedOption = "80";
            prefsEditor.putString("speed_option", "100");
            prefsEditor.commit();
        }

        // A stored speed above 100 becomes the fast option and selects it. For example, "150"
        // makes fastSpeedOption "150" with fastSpeedEnabled true. Below 100 it becomes the slow
        // option. Exactly 100 selects neither.
        if (Integer.valueOf(speed) > 100) {
            fastSpeedOption = speed;
            isCoverVisible = false;
            fastSpeedEnabled = true;
        } else if (Integer.valueOf(speed) < 100) {
            slowSpeedOption = speed;
            isCoverVisible = true;
            fastSpeedEnabled = false;
        } else {
            isCoverVisible = false;
            fastSpeedEnabled = false;
        }
        applySpeedOptions();
    }

    public final void setFormattedTitle(TextView view, String text) {
        try {
            // Without text, the upper-cased file name of the current path is used. If that throws,
            // for example with no service, the view keeps its old text.
            if (TextUtils.isEmpty(text)) {        // 파일정보로부터 파일명 얻는 처리
                text = PathUtils.getFileName(playbackService.getCurrentPath(), false).toUpperCase();
            }

            if (!TextUtils.isEmpty(text)) {        // 구분 가능한 문자를 넣어 준다.
                String trackName = text;
                // Slashes become bullets, so "AC/DC" shows as "AC•DC".
                text = trackName.replace("/", "\u2022");
            }
            view.setText(text);

        } catch (Exception e) {
        }
    }

    // 시각화 메시지(20)를 지정한 초 후에 다시 보내도록 예약한다. 0 이하이면 취소만 한다.
    public final void setVisualizationTimer(int seconds) {
        // Any pending message 20 is removed first, so at most one stays queued. The delay is in
        // milliseconds, so 5 seconds becomes 5000.
        messageHandler.removeMessages(20);
        if (seconds > 0) {
            messageHandler.sendEmptyMessageDelayed(20, seconds * 1000);
            Logger.log("VIS: change timer to: " + seconds + " sec");
        }
    }
}
