/*
 * Sets up the login screen and implements the loading contract other screens call through
 * iLoadingAnimationControl. startAnim shows the spinner and makes the whole window ignore touches,
 * and stopAnim hides it and restores touch. The two calls must come in pairs, or the window stays
 * untouchable. The back and settings buttons both work on the fragment back stack, which starts
 * empty because the login fragment is added without addToBackStack.
 */
package com.renvavik.citylinemobile.activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.renvavik.citylinemobile.R;
import com.renvavik.citylinemobile.activities.login.LoginFragment;
import com.renvavik.citylinemobile.activities.settings.OfflineSettingsFragment;
import com.renvavik.citylinemobile.utils.ThemeUtils;

/**
 * Login screen. It hosts LoginFragment, whose arguments are this intent's extras (mandator_id and
 * serial_number from a push notification), and opens the offline settings from its toolbar.
 */
public class LoginActivity extends AppCompatActivity implements iLoadingAnimationControl {

    private View mLoadingIconContainer;
    private View mLoadingIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.onActivityCreateSetTheme(this);

        setContentView(R.layout.activity_login);

        mLoadingIconContainer = findViewById(R.id.loading_icon_container);
        mLoadingIcon = findViewById(R.id.loading_icon);

        AppCompatImageView backButton = findViewById(R.id.back_btn);
        // popBackStack undoes the latest back-stack transaction, such as the settings replace, and
        // brings login back. On the bare login screen the stack is empty, so the tap does nothing.
        backButton.setOnClickListener(view -> getSupportFragmentManager().popBackStack());

        AppCompatImageView settingsButton = findViewById(R.id.settings_nav_tv);
        // replace takes the login fragment's view out of the container. The back-stack entry lets
        // a pop restore it, and the third and fourth animations play on that pop.
        settingsButton.setOnClickListener(view -> getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right)
                .replace(R.id.login_fragment_container, new OfflineSettingsFragment())
                .addToBackStack("OFFLINE_SETTINGS_FRAGMENT").commit());

        // After recreation the fragment manager restores the existing LoginFragment itself, and
        // adding another here would stack a second one in the container.
        if (savedInstanceState == null) {
            LoginFragment loginFragment = new LoginFragment();
            // getExtras returns null when the intent has no extras, and the fragment then has no
            // arguments.
            loginFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.login_fragment_container, loginFragment).commit();
        }
    }

    @Override
    public void startAnim() {
        mLoadingIconContainer.setVisibility(View.VISIBLE);
        mLoadingIcon.setVisibility(View.VISIBLE);
        // While the flag is set the window gets no touch events at all, so nothing on screen can
        // be tapped during loading.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void stopAnim() {
        mLoadingIconContainer.setVisibility(View.INVISIBLE);
        mLoadingIcon.setVisibility(View.INVISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
