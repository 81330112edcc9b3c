/*
 * Settings screen for the app's status service: each switch saves one boolean preference and
 * updates its own label, and the notification-related switches also redraw the current status
 * notification through showModeNotification. Only one instance is kept alive, because onCreate
 * finishes whatever activity ActivityTracker holds before registering itself. Connection status,
 * mode and microphone state come from the HiFiStatusService instance, which may be null when the
 * service is not running, so most readers check for it first. The static getModeName and
 * getModeIcon map the service's mode string to a label and a drawable for both the screen and the
 * notification.
 */
package com.alnenex.hi_fi_status.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.alnenex.hi_fi_status.R;
import com.alnenex.hi_fi_status.manager.ActivityTracker;
import com.alnenex.hi_fi_status.service.HiFiStatusService;
import com.alnenex.hi_fi_status.util.NotificationHelper;
import com.alnenex.hi_fi_status.util.PreferencesHelper;

import java.util.Locale;

public class MainActivity extends AppCompatActivity {


    /**
     * Holds this activity as a Context so the anonymous listeners and the Runnable can reach it;
     * it is set in onCreate before any listener is attached.
     */
    private Context activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those calls return null.
        setContentView(R.layout.activity_main);

        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        // Finishes the previously tracked instance so that only the newest settings screen stays
        // open; onDestroy clears the tracker only if it still points to that instance.
        if (ActivityTracker.getInstance().getActivity() != null) {
            ActivityTracker.getInstance().getActivity().finish();
        }
        ActivityTracker.getInstance().setActivity(this);

        activity = this;

        // 상태 아이콘 숨김
        View iv_icon = findViewById(R.id.iv_icon);
        // Stays hidden until updateStatus sees a connected status and shows it with the mode's
        // icon.
        iv_icon.setVisibility(View.GONE);

        // 리스너 연결
        ((Switch)findViewById(R.id.sw_noti_normal)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Each switch listener follows the same pattern: set the label from the new state,
                // store the preference, and for notification switches redraw the notification.
                if (b) {
                    ((TextView)findViewById(R.id.tv_noti_normal)).setText(getText(R.string.setting_noti_on));
                } else {
                    ((TextView)findViewById(R.id.tv_noti_normal)).setText(getText(R.string.setting_noti_off));
                }
                // The preference must be stored before showModeNotification runs, because that
                // method reads this key to decide whether to post the notification again.
                PreferencesHelper.putBoolean(activity, "KeySettingNotiNormal", b);
                // Passes this switch's own mode, so the redraw only happens when the service is
                // currently in normal mode; in any other mode it returns early.
                showModeNotification("h2w");
            }
        });
        ((Switch)findViewById(R.id.sw_noti_normal)).setChecked(PreferencesHelper.getBoolean(activity, "KeySettingNotiNormal", true));

        ((Switch)findViewById(R.id.sw_toast_normal)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    ((TextView)findViewById(R.id.tv_toast_normal)).setText(getText(R.string.setting_toast_on));
                } else {
                    ((TextView)findViewById(R.id.tv_toast_normal)).setText(getText(R.string.setting_toast_off));
                }
                // Only stores the value; toggling it does not touch the current notification.
                PreferencesHelper.putBoolean(activity, "KeySettingToastNormal", b);
            }
        });
        ((Switch)findViewById(R.id.sw_toast_normal)).setChecked(PreferencesHelper.getBoolean(activity, "KeySettingToastNormal", true));

        ((Switch)findViewById(R.id.sw_noti_aux)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    ((TextView)findViewById(R.id.tv_noti_aux)).setText(getText(R.string.setting_noti_on));
                } else {
                    ((TextView)findViewById(R.id.tv_noti_aux)).setText(getText(R.string.setting_noti_off));
                }
                PreferencesHelper.putBoolean(activity, "KeySettingNotiAux", b);
                // Same as the normal switch, but it redraws only while the service reports the aux
                // mode.
                showModeNotification("h2w_aux");
            }
        });
        ((Switch)findViewById(R.id.sw_noti_aux)).setChecked(PreferencesHelper.getBoolean(activity, "KeySettingNotiAux", true));

        ((Switch)findViewById(R.id.sw_toast_aux)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    ((TextView)findViewById(R.id.tv_toast_aux)).setText(getText(R.string.setting_toast_on));
                } else {
                    ((TextView)findViewById(R.id.tv_toast_aux)).setText(getText(R.string.setting_toast_off));
                }
                PreferencesHelper.putBoolean(activity, "keySettingToastAux", b);
            }
        });
        ((Switch)findViewById(R.id.sw_toast_aux)).setChecked(PreferencesHelper.getBoolean(activity, "keySettingToastAux", true));

        ((Switch)findViewById(R.id.sw_noti_high_impedance)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    ((TextView)findViewById(R.id.tv_noti_high_impedance)).setText(getText(R.string.setting_noti_on));
                } else {
                    ((TextView)findViewById(R.id.tv_noti_high_impedance)).setText(getText(R.string.setting_noti_off));
                }
                PreferencesHelper.putBoolean(activity, "KeySettingNotiAdvanced", b);
                // Redraws only while the service reports the advanced mode, which is shown with
                // the high-impedance label and icon.
                showModeNotification("h2w_advanced");
            }
        });
        ((Switch)findViewById(R.id.sw_noti_high_impedance)).setChecked(PreferencesHelper.getBoolean(activity, "KeySettingNotiAdvanced", true));

        ((Switch)findViewById(R.id.sw_toast_high_impedance)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    ((TextView)findViewById(R.id.tv_toast_high_impedance)).setText(getText(R.string.setting_toast_on));
                } else {
                    ((TextView)findViewById(R.id.tv_toast_high_impedance)).setText(getText(R.string.setting_toast_off));
                }
                PreferencesHelper.putBoolean(activity, "KeySettingToastAdvanced", b);
            }
        });
        ((Switch)findViewById(R.id.sw_toast_high_impedance)).setChecked(PreferencesHelper.getBoolean(activity, "KeySettingToastAdvanced", true));

        ((Switch)findViewById(R.id.sw_toast_time)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    ((TextView)findViewById(R.id.tv_toast_time)).setText(getText(R.string.setting_toast_time_long));
                } else {
                    ((TextView)findViewById(R.id.tv_toast_time)).setText(getText(R.string.setting_toast_time_short));
                }
                // True selects the long toast-time label and false the short one; only the
                // preference is written here.
                PreferencesHelper.putBoolean(activity, "KeySettingToastTime", b);
            }
        });
        ((Switch)findViewById(R.id.sw_toast_time)).setChecked(PreferencesHelper.getBoolean(activity, "KeySettingToastTime", true));

        ((Switch)findViewById(R.id.sw_noti)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    ((TextView)findViewById(R.id.tv_noti)).setText(getText(R.string.setting_noti_delete_on));
                } else {
                    ((TextView)findViewById(R.id.tv_noti)).setText(getText(R.string.setting_noti_delete_off));
                }
                PreferencesHelper.putBoolean(activity, "KeySettingNotiDelete", b);
                // This setting applies to every mode, so it passes the service's current mode,
                // which always matches the mode check in showModeNotification; with no service
                // instance nothing is redrawn.
                if (HiFiStatusService.getInstance(activity) != null) {
                    showModeNotification(HiFiStatusService.getInstance(activity).getMode());
                }
            }
        });
        ((Switch)findViewById(R.id.sw_noti)).setChecked(PreferencesHelper.getBoolean(activity, "KeySettingNotiDelete", true));

        ((Switch)findViewById(R.id.sw_detail_noti)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    ((TextView)findViewById(R.id.tv_detail_noti)).setText(getText(R.string.setting_detail_noti_on));
                } else {
                    ((TextView)findViewById(R.id.tv_detail_noti)).setText(getText(R.string.setting_detail_noti_off));
                }
                // The detail switch stores its value under KeySettingSimpleNoti: true later gives
                // the connect text plus mic line, and false gives a notification with only the
                // mode name.
                PreferencesHelper.putBoolean(activity, "KeySettingSimpleNoti", b);
                if (HiFiStatusService.getInstance(activity) != null) {
                    showModeNotification(HiFiStatusService.getInstance(activity).getMode());
                }
            }
        });
        ((Switch)findViewById(R.id.sw_detail_noti)).setChecked(PreferencesHelper.getBoolean(activity, "KeySettingSimpleNoti", true));

        // 버튼 연결
        // 이메일 보내기
        findViewById(R.id.setting_btn_send_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps, while
                // the recipient, subject and body travel as extras.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email)});
                // The subject string's placeholder is filled with the app name.
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(Locale.getDefault(), getString(R.string.setting_email_subject), getString(R.string.app_name)));
                emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.setting_email_body));

                // Without this check startActivity would throw ActivityNotFoundException on a
                // device with no email app; in that case the tap does nothing.
                if (emailIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(emailIntent);
                }
            }
        });

        // 현재 앱에 대해 평가하기
        findViewById(R.id.setting_btn_evaluation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String packageName = getPackageName();
                // The market: scheme opens this package's store page; when no app handles it, the
                // resolve check below skips the launch and there is no browser fallback.
                String url = "market://details?id=" + packageName;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });

        // 현재 버전 표시하기
        try {
            // getPackageInfo declares NameNotFoundException; if anything here fails, the trace is
            // printed and the version label keeps its layout text.
            PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String version = pi.versionName;
            String buildVersion = String.format(Locale.getDefault(), getString(R.string.setting_app_version), version);
            ((TextView)findViewById(R.id.setting_app_version)).setText(buildVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fills the status area once on creation; the same method can be called again when the
        // status changes.
        updateStatus();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Starting through the application context keeps the start request independent of this
        // activity; calling startService on a service that is already running just delivers
        // another start command.
        Intent intent = new Intent(getApplicationContext(), HiFiStatusService.class);
        getApplicationContext().startService(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the tracker so it does not hold on to a destroyed activity, unless a newer
        // instance has already taken its place.
        if (ActivityTracker.getInstance().getActivity() == this) {
            ActivityTracker.getInstance().setActivity(null);
        }
        // The service is asked to run again as the screen closes, so closing settings does not
        // leave it stopped.
        Intent intent = new Intent(getApplicationContext(), HiFiStatusService.class);
        getApplicationContext().startService(intent);
    }

    public void updateStatus() {
        // runOnUiThread runs at once on the UI thread and otherwise posts the work there, so this
        // method may be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (HiFiStatusService.getInstance(activity) != null) {
                    // Status 0 means disconnected and 1 means connected; any other value leaves
                    // the icon and text as they were.
                    switch (HiFiStatusService.getInstance(activity).getStatus()) {
                        case 0:
                            findViewById(R.id.iv_icon).setVisibility(View.GONE);
                            ((TextView)findViewById(R.id.tv_status)).setText(R.string.pulg_status_disconnect);
                            break;
                        case 1:
                            String mode = getModeName(activity);
                            int icon = getModeIcon(activity);
                            findViewById(R.id.iv_icon).setVisibility(View.VISIBLE);
                            ((ImageView) findViewById(R.id.iv_icon)).setImageDrawable(getDrawable(icon));

                            String micText = getText(R.string.not_found_mic).toString();
                            // A mic state of 1 selects the found-mic text; any other value keeps
                            // the not-found text.
                            if (HiFiStatusService.getInstance(activity).getMicState() == 1) {
                                micText = getText(R.string.found_mic).toString();
                            }
                            // "\n%s" is appended to the connect string. The first argument, mode,
                            // fills that string's own placeholder and micText fills the appended
                            // one, giving "<connect text with mode>\n<mic text>". The connect
                            // string must hold exactly one %s for this to work.
                            String status = String.format(Locale.getDefault(), getText(R.string.pulg_status_connect).toString()+"\n%s", mode, micText);
                            ((TextView)findViewById(R.id.tv_status)).setText(status);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Returns the normal-mode label for a null or unknown mode, for example "H2W_AUX" matches
     * case-insensitively and gives the aux label, while "xyz" gives the normal label. It reads the
     * service instance without a null check, so callers must confirm first that the instance
     * exists.
     */
    public static String getModeName(Context context) {
        String mode = HiFiStatusService.getInstance(context).getMode();
        String name = context.getText(R.string.mode_normal).toString();
        if (mode != null) {
            if (mode.equalsIgnoreCase("h2w")) {
                name = context.getText(R.string.mode_normal).toString();
            } else if (mode.equalsIgnoreCase("h2w_aux")) {
                name = context.getText(R.string.mode_aux).toString();
            } else if (mode.equalsIgnoreCase("h2w_advanced")) {
                name = context.getText(R.string.mode_hi_impedance).toString();
            }
        }
        return name;
    }

    /**
     * Mirrors getModeName with the same mode strings and the same fallback, returning a drawable
     * resource id; the service instance must exist when it is called.
     */
    public static int getModeIcon(Context context) {
        String mode = HiFiStatusService.getInstance(context).getMode();
        int icon = R.drawable.icon_normal;
        if (mode != null) {
            if (mode.equalsIgnoreCase("h2w")) {
                icon = R.drawable.icon_normal;
            } else if (mode.equalsIgnoreCase("h2w_aux")) {
                icon = R.drawable.icon_aux;
            } else if (mode.equalsIgnoreCase("h2w_advanced")) {
                icon = R.drawable.icon_high_impedance;
            }
        }
        return icon;
    }

    /**
     * Rebuilds the status notification for the given mode. It returns early when there is no
     * service or when the mode differs from the service's current mode. It then cancels all of
     * this app's notifications and posts one again only if the current mode's notification
     * preference is on and the status is 1. For example, turning the aux switch off while in aux
     * mode removes the notification and posts nothing.
     */
    private void showModeNotification(String mode) {

        if (HiFiStatusService.getInstance(activity) == null) {
            return;
        }

        // Comparison ignores case, matching how getModeName and getModeIcon read the mode.
        if (!mode.equalsIgnoreCase(HiFiStatusService.getInstance(activity).getMode())) {
            return;
        }

        int icon = getModeIcon(activity);
        String name = getModeName(activity);

        String micText = getText(R.string.not_found_mic).toString();
        if (HiFiStatusService.getInstance(activity).getMicState() == 1) {
            micText = getText(R.string.found_mic).toString();
        }

        NotificationManager notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // cancelAll clears every notification this app has posted, not just the status one, so
            // the repost below starts from an empty state.
            notificationManager.cancelAll();
        }

        // Only one of the three mode branches can match; its preference defaults to true when it
        // has never been set, and the whole condition also requires a connected status.
        if (((HiFiStatusService.getInstance(activity).getMode().equalsIgnoreCase("h2w") &&
                    PreferencesHelper.getBoolean(activity, "KeySettingNotiNormal", true)) ||
                (HiFiStatusService.getInstance(activity).getMode().equalsIgnoreCase("h2w_aux") &&
                    PreferencesHelper.getBoolean(activity, "KeySettingNotiAux", true)) ||
                (HiFiStatusService.getInstance(activity).getMode().equalsIgnoreCase("h2w_advanced") &&
                    PreferencesHelper.getBoolean(activity, "KeySettingNotiAdvanced", true))) && HiFiStatusService.getInstance(activity).getStatus() == 1) {

            if (PreferencesHelper.getBoolean(activity, "KeySettingSimpleNoti", true)) {
                // Formats the connect string with the mode name and shows the mic text as a second
                // line; the detailed layout is chosen when KeySettingSimpleNoti is true or unset.
                String mes = String.format(Locale.getDefault(), activity.getText(R.string.pulg_status_connect).toString(),
                        name);
                NotificationHelper.showNotification(activity, icon, mes, micText);
            } else {
                NotificationHelper.showMessageNotification(activity, icon, name);
            }
        }
    }
}
