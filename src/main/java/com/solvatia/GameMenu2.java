/*
 * Runs the game's main menu screen, which is a Play Games sign-in activity that also wires in
 * billing, an interstitial ad, the licence text and a startup loading task. onCreate builds the
 * layout through initMenuButtons, prepares the billing helper, toast, settings and score callback,
 * then starts LoadDataTask; onClick, onBackPressed and menu choices are ignored while that task
 * reports it is loading. Buttons route either to other activities (game, levels, bonus list,
 * trophies, tickets, store) or to numbered dialogs built in onCreateDialog. Results from those
 * activities come back through onActivityResult keyed by request code: 1 share, 2 lite store, 6
 * ticket purchase, 9000 licence screen. Game state is read and changed through the shared
 * GameActivity and GameData singletons rather than held here.
 */
package com.solvatia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.pelbevan.lib.android.eula.EulaActivity;

/**
 * Listens to its own menu views, so every clickable view in the layout is dispatched by id in the
 * single onClick switch.
 */
public class GameMenu2 extends BaseGameActivity implements View.OnClickListener {

    /**
     * Cached GameActivity singleton, used for game-step checks in refreshMenuButtons and for
     * unloading the game when the screen finishes.
     */
    GameActivity gameController;
    Context appContext;
    TextTicker loadingOverlay;
    ProgressDialog progressDialog;
    GameData settings;
    private ScoresCallback scoreUploadCallback;
    MessageToast toast;
    /**
     * Starts false, and the New Game button only opens the mode dialog 9 while this is true.
     */
    boolean newGameAllowed = false;
    Handler handler;
    /**
     * True from the moment the licence activity is launched until its result arrives, and kept
     * across recreation under the "feula" key, so showEulaIfNeeded does not launch it twice.
     */
    private boolean eulaShown = false;
    private boolean licenseChecked = false;
    com.inapp.billing.util.BillingHelper purchaseHelper;

    com.inapp.billing.util.Inventory helper;

    private InterstitialAd interstitialAd;
    /**
     * Set in onCreate only when the activity is not finishing, then polled by onClick and
     * onBackPressed and cancelled in onStop when finishing.
     */
    private LoadDataTask startupTask;


    /**
     * Launches the licence activity with request code 9000 at most once per pending result;
     * onActivityResult clears the flag again for that code.
     */
    final void showEulaIfNeeded() {
        if (!eulaShown) {
            EulaActivity.checkAndShowEula(this, 9000);
            eulaShown = true;
        }
    }

    /**
     * Each call replaces the previous ad object with a new one and starts loading it with a
     * default request for the unit id from resources.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_id_inter));

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void initLoadingOverlay() {
        // addContentView stacks the loading layout full screen above whatever setContentView last
        // installed, so this has to run after the menu layout is set, and again every time that
        // layout is replaced.
        addContentView(getLayoutInflater().inflate(R.layout.title_loading, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingOverlay = new TextTicker(appContext, handler, (FrameLayout) findViewById(R.id.frameLayoutInfoLoading), (ImageView) findViewById(R.id.imageViewInfoLoading), (TextView) findViewById(R.id.textViewInfoLoading), null, -1, R.anim.fade_out, -1, -1, R.array.title_message, R.array.title_image, 0, true);
    }

    private void setupMainMenu() {
        // The full menu layout is used when either the premium pack or the ad-supported flag is
        // set; otherwise the lite layout is used, which changes what refreshMenuButtons later
        // writes to the promo label.
        if (GameActivity.hasPremiumPack() || GameActivity.isAdSupported()) {
            setContentView(R.layout.mainmenu);
        }
        else setContentView(R.layout.mainmenu_lite);

        LinearLayout centerView = (LinearLayout) findViewById(R.id.linearLayoutGameServicesAttach);
        // The game services panel (sign-in, sign-out, leaderboard) is inflated into a slot of the
        // chosen layout, so its views exist only after this call.
        centerView.addView(getLayoutInflater().inflate(R.layout.game_services, null));

        // Listeners for sign in and sign out buttons
        findViewById(R.id.sign_in_button).setOnClickListener(this);
        findViewById(R.id.sign_out_button).setOnClickListener(this);

        // Extra listener for leaderboard button
        findViewById(R.id.linearLayoutLeaderboardButton).setOnClickListener(this);
        updateSignInButtons();
    }

    /**
     * Keeps exactly one of the sign-in and sign-out buttons visible, and shows the leaderboard
     * section only while signed in; called after every sign-in outcome and after signing out.
     */
    private void updateSignInButtons() {
        if (isSignedIn()) {
            // show sign-out button, hide the sign-in button
            findViewById(R.id.sign_in_button).setVisibility(View.GONE);
            findViewById(R.id.sign_out_button).setVisibility(View.VISIBLE);

            // show the leaderboard section
            findViewById(R.id.linearLayoutLeaderBoard).setVisibility(View.VISIBLE);
        } else {
            // show sign-in button, hide the sign-out button
            findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
            findViewById(R.id.sign_out_button).setVisibility(View.GONE);

            // hide the leaderboard section
            findViewById(R.id.linearLayoutLeaderBoard).setVisibility(View.GONE);
        }
    }

    private void openTicketActivity() {
        // Started with request code 6, so a successful purchase comes back to the case 6 branch of
        // onActivityResult.
        Intent i = new Intent(this, MyTicketActivity.class);
        try {
            this.startActivityForResult(i, 6);
        } catch (Exception e) {
        }
        GameActivity.getInstance().trackButtonPress("Ticket");
    }

    private void continueGame() {
        GameActivity.playSound(14);
        // If the saved current level is locked, play falls back to level 1 and the game is
        // restarted before the game screen opens.
        if (!settings.isLevelUnlocked(settings.getCurrentLevel())) {
            settings.setCurrentLevel(1);
            GameActivity.getInstance().restartGame();
        }
        Intent i = new Intent(this, game.class);
        try {
            this.startActivity(i);
        } catch (Exception e) {
        }
        // Rebuilds the menu layout and re-adds the loading overlay after the game screen is
        // started.
        initMenuButtons();
        GameActivity.getInstance().trackButtonPress("Continue");
    }

    final void quitGame() {
        GameActivity.playSound(14);
        // When the rating countdown says it is time, the rate request dialog 10 is shown instead
        // of closing, and the screen stays open until that dialog is answered.
        if (GameActivity.getInstance().checkRatingCountdown())
            this.showDialog(10);
        else {
            // The game controller is paused and resumed before this screen finishes.
            GameActivity.getInstance().onPause();
            GameActivity.getInstance().onResume();
            this.finish();
        }
    }

    final void openFullVersionStore() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(appContext.getString(R.string.share_uri_full)));
        startActivity(i);
        // The menu is closed once the store view has been requested.
        this.finish();
    }

    final void openLiteStore() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(appContext.getString(R.string.share_uri_lite)));
        // Request code 2 leads onActivityResult to turn off rating prompts and grant the rating
        // reward once.
        startActivityForResult(i, 2);
    }

    final boolean ensureStorageWritable() {
        // When external storage cannot be written, the dialog is posted through handler rather
        // than shown directly, and callers get false so they can stop.
        if (!FileUtils.isExternalStorageWritable()) {
            handler.post(new ShowDialog3Runnable(this));
            return false;
        } else
            return true;
    }

    private void disposeBillingHelper() {
        if (purchaseHelper != null)
            purchaseHelper.dispose();
        // The field is cleared even when it was already null, so later code can check for null to
        // see that billing has been released.
        purchaseHelper = null;
    }

    final void refreshMenuButtons() {
        // Sounds are resumed only while the screen is not closing, since onPause pauses them and a
        // finishing menu should stay quiet.
        if (SoundEngine.getInstance() != null && !isFinishing())
            SoundEngine.getInstance().resumeAll();

        // Continue is shown only when the game step is RESUME_WAVE or RESUME_ONGOING_GAME and
        // GameData also holds a resume; any other combination hides it but keeps its space
        // (INVISIBLE).
        if (gameController.isGameStep(GameStartMode.RESUME_WAVE) || gameController.isGameStep(GameStartMode.RESUME_ONGOING_GAME))
            if (settings.hasResume())
                ((Button) findViewById(R.id.ButtonContinue)).setVisibility(View.VISIBLE);
            else
                ((Button) findViewById(R.id.ButtonContinue)).setVisibility(View.INVISIBLE);
        else
            ((Button) findViewById(R.id.ButtonContinue)).setVisibility(View.INVISIBLE);

        // Only the lite layout gets its promo label replaced with the store-link text, matching
        // the layout choice in setupMainMenu.
        if (!GameActivity.hasPremiumPack() && !GameActivity.isAdSupported()) {
            LinearLayout promoButton = (LinearLayout) findViewById(R.id.linearLayoutGooglePlay);
            ((TextView) promoButton.findViewById(R.id.textViewLabel)).setText(R.string.main_google_play_link);
        }
    }

    final void openLevelList() {
        // The game is restarted before the level list opens, so entering through the list always
        // begins from a fresh game state.
        GameActivity.getInstance().restartGame();
        Intent i = new Intent(this, LevelListActivity.class);
        try {
            this.startActivity(i);
        } catch (Exception e) {
        }
    }

    private void uploadSurvivalScores() {
        // Hands scoreUploadCallback to GameData's survival highscore lookup; the callback is
        // created in onCreate, so this must not run before onCreate finishes.
        settings.getSurvivalHighscores(scoreUploadCallback);
    }

    @Override
    public void onSignInFailed() {
        updateSignInButtons();
    }

    @Override
    public void onSignInSucceeded() {
        // update the sign in status
        updateSignInButtons();
        // Runs again after each successful sign-in as well as on every onResume.
        uploadSurvivalScores();
    }

    protected void initMenuButtons() {
        // setContentView inside setupMainMenu discards the old views, so every click listener is
        // attached again here; any button added to the layouts must also be wired here.
        setupMainMenu();
        ((Button) findViewById(R.id.ButtonNewGame)).setOnClickListener(this);
        ((Button) findViewById(R.id.ButtonContinue)).setOnClickListener(this);
        ((Button) findViewById(R.id.ButtonQuit)).setOnClickListener(this);
        ((Button) findViewById(R.id.ButtonBonusList)).setOnClickListener(this);
        ((Button) findViewById(R.id.ButtonTrophy)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.imageButtonShare)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.imageButtonTicket)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linearLayoutGooglePlay)).setOnClickListener(this);

        initLoadingOverlay();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Billing gets the first look at every result; when it claims the result, none of the
        // request codes below are handled.
        if (purchaseHelper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        switch (requestCode) {
            case 1:
                // Returning from the share chooser pays 50000 bonus points only if a sharing
                // credit can still be consumed, whatever the result code, so repeated shares stop
                // paying once credits run out.
                if (GameActivity.getInstance().consumeCredit("REWARD_SHARING_REMAINING_KEY"))
                    GameActivity.getInstance().addBonusPoints(50000);
                break;
            case 2:
                // Rating prompts are disabled on return from the store whether or not a rating was
                // made, and the 50000 points depend only on the rating credit.
                GameActivity.getInstance().disableRating();
                if (GameActivity.getInstance().consumeCredit("REWARD_RATING_REMAINING_KEY"))
                    GameActivity.getInstance().addBonusPoints(50000);
                break;
            case 5:
                this.continueGame();
                break;
            case 6:
                if (resultCode == RESULT_OK) {
                    // The purchased pack id sits in a nested Bundle under "p_k" inside the extras,
                    // and again under "p_k" within that bundle.
                    Bundle bundle = data.getExtras().getBundle("p_k");
                    String packId = bundle.getString("p_k");
                    // Pack ids are compared ignoring case, and an id that matches none of the
                    // three branches changes nothing.
                    if (packId.equalsIgnoreCase("level.premium_pack_ad_sup")) {
                        if (!GameActivity.isAdSupported()) {
                            GameActivity.getInstance().markAdRemoved();
                            GameActivity.getInstance().rebuildShelf();
                            // The layout choice reads the premium and ad-supported flags, so the
                            // menu is rebuilt and refreshed after the pack state changes.
                            initMenuButtons();
                            refreshMenuButtons();
                            GameActivity.getInstance().migrateStarRates();
                            GameActivity.playSound(19);
                            MessageToast.getInstance(appContext).showMessage(getString(R.string.pack_ad_support) + " " + getString(R.string.unlocked));
                        } else MessageToast.getInstance(appContext).showMessage(getString(R.string.pack_already_owned) + " " + getString(R.string.pack_ad_support));
                        GameActivity.logEvent("ticket", "ticket_unlock_pack", packId, 1L);
                    } else if (packId.equalsIgnoreCase("bonus.ticket_bonus_point_pack_1")) {
                        // The first bonus pack adds 500000 points and the second 1000000, and each
                        // logs the same ticket event with its pack id.
                        GameActivity.getInstance().addBonusPoints(500000);
                        GameActivity.logEvent("ticket", "ticket_unlock_pack", packId, 1L);
                    } else if (packId.equalsIgnoreCase("bonus.ticket_bonus_point_pack_2")) {
                        GameActivity.getInstance().addBonusPoints(1000000);
                        GameActivity.logEvent("ticket", "ticket_unlock_pack", packId, 1L);
                    }
                }
                break;
            case 9000: {
                // Clearing the flag allows the licence screen to be shown again later; any result
                // other than RESULT_OK leads into quitGame.
                eulaShown = false;
                if (resultCode != RESULT_OK)
                    this.quitGame();
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never calls the default handler, so it never closes the screen directly; it opens
        // the quit confirmation dialog 11 only when not finishing, the game instance exists and
        // startup loading is done.
        if (!isFinishing() && GameActivity.isInstanceCreated() && !startupTask.isLoading())
            this.showDialog(11);
    }

    @Override
    public void onClick(View view) {
        // Every click is dropped while the startup task is still loading.
        if (startupTask.isLoading()) return;
        switch (view.getId()) {
            case R.id.linearLayoutLeaderboardButton:
                // The leaderboard list dialog 12 opens only for a signed-in player; otherwise the
                // tap does nothing.
                if (isSignedIn()) {
                    showDialog(12);
                    GameActivity.getInstance().trackButtonPress("SurvivalLeaderboard");
                }
                break;
            case R.id.sign_in_button:
                // start the sign-in flow
                beginUserInitiatedSignIn();
                GameActivity.getInstance().trackButtonPress("SignIn");
                break;
            case R.id.sign_out_button:
                // sign out.
                signOut();

                // show sign-in button, hide the sign-out button
                updateSignInButtons();
                GameActivity.getInstance().trackButtonPress("SignOut");
                break;
            case R.id.imageButtonShare:
                GameActivity.playSound(14);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, appContext.getString(R.string.share_url_lite));
                i.putExtra(Intent.EXTRA_SUBJECT, appContext.getString(R.string.share_subject));
                // The body text is built by formatting the share body resource with the lite URL,
                // and this is the text the chooser passes on; the chooser uses request code 1 so
                // the sharing reward can be paid.
                i.putExtra(Intent.EXTRA_TEXT, String.format(appContext.getString(R.string.share_body), appContext.getString(R.string.share_url_lite)));
                try {
                    startActivityForResult(Intent.createChooser(i, appContext.getString(R.string.share_chooser_title)), 1);
                } catch (Exception e) {
                }
                GameActivity.getInstance().trackButtonPress("Share");
                break;
            case R.id.linearLayoutGooglePlay:
                // The bonus point store opens only once billing setup has finished and no other
                // billing call is running; otherwise the tap is ignored.
                if (purchaseHelper.isSetupDone() && !purchaseHelper.isAsyncInProgress()) {
                    GameActivity.playSound(14);
                    startActivity(new Intent(this, BonusPointIaB.class));
                }
                break;
            case R.id.imageButtonTicket:
                GameActivity.playSound(14);
                openTicketActivity();
                break;
            case R.id.ButtonContinue:
                continueGame();
                break;
            case R.id.ButtonNewGame: {
                GameActivity.playSound(14);
                if (newGameAllowed)
                    this.showDialog(9);
                GameActivity.getInstance().trackButtonPress("NewGame");
                break;
            }
            case R.id.ButtonBonusList:
                GameActivity.playSound(14);
                Intent bonusListIntent = new Intent(this, BonusListActivity2.class);
                try {
                    this.startActivity(bonusListIntent);
                } catch (Exception e) {
                }
                GameActivity.getInstance().trackButtonPress("BonusList");
                break;
            case R.id.ButtonTrophy:
                GameActivity.playSound(14);
                Intent trophyListIntent = new Intent(this, TrophyListActivity.class);
                try {
                    this.startActivity(trophyListIntent);
                } catch (Exception e) {
                }
                GameActivity.getInstance().trackButtonPress("Trophy");
                break;
            case R.id.ButtonQuit:
                this.quitGame();
                GameActivity.getInstance().trackButtonPress("Quit");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because the base activity sets up its game client
        // connections from the requested clients during its own onCreate.
        setRequestedClients(3);
        super.onCreate(savedInstanceState);
        // Background work such as ensureStorageWritable posts dialog requests to this handler so
        // they run on the UI thread.
        handler = new DialogMessageHandler(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The application context is registered with GameActivity first and then read back, so
        // appContext and gameController both come from the same shared instance.
        GameActivity.setContext(getApplicationContext());
        appContext = GameActivity.getContext();
        gameController = GameActivity.getInstance();

        GameActivity.getInstance().markAdRemoved();

        // Billing is built with the game's licence key before the menu exists, because
        // onActivityResult and the Google Play button use purchaseHelper without a null check.
        purchaseHelper = new com.inapp.billing.util.BillingHelper(this, gameController.getLicenseKey());
        purchaseHelper.enableDebugLogging(false);

        initMenuButtons();

        // Non-cancelable indeterminate loading dialog owned by this activity.
        progressDialog = new ProgressDialog(this, R.style.CustomProgressBar);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getResources().getString(R.string.message_loading));
        progressDialog.setCancelable(false);
        progressDialog.setOwnerActivity(this);

        toast = MessageToast.getInstance(appContext);
        toast.setView(getLayoutInflater().inflate(R.layout.toast, null));
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.bindMessageView(R.id.textViewToast);

        settings = GameData.getInstance(appContext);
        scoreUploadCallback = new ScoreUploadCallback(this);

        ((Button) findViewById(R.id.ButtonNewGame)).setOnClickListener(this);

        Button continueButton = ((Button) findViewById(R.id.ButtonContinue));
        continueButton.setOnClickListener(this);
        // Continue starts hidden when no resume exists; refreshMenuButtons in onResume then
        // applies the full visibility rule.
        if (!settings.hasResume())
            continueButton.setVisibility(View.INVISIBLE);

        ((Button) findViewById(R.id.ButtonQuit)).setOnClickListener(this);
        ((Button) findViewById(R.id.ButtonBonusList)).setOnClickListener(this);
        ((Button) findViewById(R.id.ButtonTrophy)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.imageButtonTicket)).setOnClickListener(this);

        if (!this.isFinishing()) {
            // Startup loading begins only when the activity is not already finishing, and while it
            // runs the click and back handlers stay inactive.
            startupTask = (LoadDataTask) new LoadDataTask(this).execute(new Integer[]{2, 2, 2});
        }

        ((ImageButton) findViewById(R.id.imageButtonShare)).setOnClickListener(this);
        loadInterstitialAd();

        // restore whether the EULA activity was already started
        if (savedInstanceState != null)
            eulaShown = savedInstanceState.getBoolean("feula");
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Every id starts from a plain styled dialog; ids 1 and 12 replace it with a different
        // dialog type, and an id not listed returns that empty dialog.
        Dialog dialog = new Dialog(this, R.style.CustomDialog);

        switch (id) {
            case 1:
                // Id 1 is a local loading dialog that cannot be cancelled by back or an outside
                // tap, shown while the inventory query of menu item 4 runs.
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.message_loading));
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);

                dialog = progressDialog;
                break;
            case 2:
                // Id 2 asks whether to reset the game score, with its first button confirming and
                // its second closing.
                dialog.setContentView(R.layout.dialog_generic);
                ((TextView) dialog.findViewById(R.id.textViewMessage)).setText(R.string.message_reset_gamescore);

                ((Button) dialog.findViewById(R.id.Button01)).setOnClickListener(new ResetScoreClickListener(this));
                ((Button) dialog.findViewById(R.id.Button02)).setOnClickListener(new Dialog2ClickListener(this));

                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                break;
            case 3:
                // Id 3 is a single OK dialog that cannot be dismissed by back or touch; Button02
                // is removed so only the listener's action can close it.
                dialog.setContentView(R.layout.dialog_generic);
                ((TextView) dialog.findViewById(R.id.textViewMessage)).setText(R.string.message_sdcard_missing);

                Button button = (Button) dialog.findViewById(R.id.Button01);
                button.setText(R.string.message_ok);
                button.setOnClickListener(new Dialog3ClickListener(this));
                ((Button) dialog.findViewById(R.id.Button02)).setVisibility(View.GONE);

                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                break;
            case 4:
                dialog.setContentView(R.layout.dialog_generic);
                ((TextView) dialog.findViewById(R.id.textViewMessage)).setText(R.string.message_save_imported_from_lite);

                button = (Button) dialog.findViewById(R.id.Button01);
                button.setText(R.string.message_ok);
                button.setOnClickListener(new Dialog4ClickListener(this));
                ((Button) dialog.findViewById(R.id.Button02)).setVisibility(View.GONE);

                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                break;
            case 5:
                // Id 5 offers retry or quit after a failed licence check and cannot be dismissed
                // any other way.
                dialog.setContentView(R.layout.dialog_generic);
                ((TextView) dialog.findViewById(R.id.textViewMessage)).setText(R.string.message_licensing_failed_retry);

                Button buttonYes = (Button) dialog.findViewById(R.id.Button01);
                buttonYes.setText(R.string.message_retry);
                buttonYes.setOnClickListener(new Dialog5ClickListener(this));

                Button buttonNo = (Button) dialog.findViewById(R.id.Button02);
                buttonNo.setText(R.string.message_quit);
                buttonNo.setOnClickListener(new FinishDialog5ClickListener(this));

                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                break;
            case 6:
                dialog.setContentView(R.layout.dialog_generic);
                ((TextView) dialog.findViewById(R.id.textViewMessage)).setText(R.string.message_licensing_failed);

                button = (Button) dialog.findViewById(R.id.Button01);
                button.setText(R.string.message_google_play);
                button.setOnClickListener(new ExitDialogClickListener(this));
                ((Button) dialog.findViewById(R.id.Button02)).setVisibility(View.GONE);

                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                break;
            case 7:
                dialog.setContentView(R.layout.dialog_generic);
                ((TextView) dialog.findViewById(R.id.textViewMessage)).setText(R.string.message_licensing_check);

                ((Button) dialog.findViewById(R.id.Button01)).setVisibility(View.GONE);
                ((Button) dialog.findViewById(R.id.Button02)).setVisibility(View.GONE);

                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                break;
            case 8:
                dialog.setContentView(R.layout.dialog_generic);
                ((TextView) dialog.findViewById(R.id.textViewMessage)).setText(R.string.message_licensing_failed_retry);

                button = (Button) dialog.findViewById(R.id.Button01);
                button.setText(R.string.message_ok);
                button.setOnClickListener(new FinishDialogClickListener(this));
                ((Button) dialog.findViewById(R.id.Button02)).setVisibility(View.GONE);

                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                break;
            case 9:
                dialog.setContentView(R.layout.dialog_game_mode);
                ((TextView) dialog.findViewById(R.id.textViewMessage)).setText(R.string.message_game_mode_selection);

                button = (Button) dialog.findViewById(R.id.Button01);
                button.setText(R.string.message_game_mode_story);
                button.setOnClickListener(new StoryModeClickListener(this));

                button = (Button) dialog.findViewById(R.id.Button02);
                button.setText(R.string.message_game_mode_free);
                // Free mode is enabled only when premium or ad-supported is set and GameData
                // reports it unlocked; for example a lite player with free mode unlocked still
                // gets a disabled button.
                if (!GameActivity.hasPremiumPack() && !GameActivity.isAdSupported())
                    button.setEnabled(false);
                else
                if (settings.isFreeModeUnlocked())
                    button.setEnabled(true);
                else
                    button.setEnabled(false);

                button.setOnClickListener(new FreeModeClickListener(this));

                button = (Button) dialog.findViewById(R.id.Button03);
                // The survival button is made visible explicitly, so the game mode layout offers
                // three choices.
                button.setVisibility(View.VISIBLE);
                button.setText(R.string.message_game_mode_survival);
                button.setOnClickListener(new SurvivalModeClickListener(this));

                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                break;
            case 10:
                dialog.setContentView(R.layout.dialog_generic);
                ((TextView) dialog.findViewById(R.id.textViewMessage)).setText(R.string.google_play_rate_request);

                // In the rate request the OK action sits on Button02 and "later" on Button01, the
                // reverse of the other generic dialogs.
                buttonYes = (Button) dialog.findViewById(R.id.Button02);
                buttonYes.setText(R.string.message_ok);
                buttonYes.setOnClickListener(new RateGameClickListener(this));

                buttonNo = (Button) dialog.findViewById(R.id.Button01);
                buttonNo.setText(R.string.later);
                buttonNo.setOnClickListener(new RateLaterClickListener(this));

                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                break;
            case 11:
                // Id 11 is the quit confirmation opened by the back key; Button01 quits and
                // Button02 closes.
                dialog.setContentView(R.layout.dialog_generic);
                ((TextView) dialog.findViewById(R.id.textViewMessage)).setText(R.string.message_ask_quit_game);

                ((Button) dialog.findViewById(R.id.Button01)).setOnClickListener(new QuitGameClickListener(this));
                ((Button) dialog.findViewById(R.id.Button02)).setOnClickListener(new Dialog11ClickListener(this));

                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                break;
            case 12:
                AlertDialog.Builder listBuilder = new AlertDialog.Builder(this);
                // Id 12 lists the leaderboards from a string array, and the chosen index goes to
                // LeaderboardClickListener.
                listBuilder.setTitle(R.string.message_game_services_title_leaderboard_dialog).setItems(R.array.leaderboard_list, new LeaderboardClickListener(this));
                dialog = listBuilder.create();

                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Items are added with ids 0, 2, 3 and 5 in that order, so position 3 is the ticket item
        // (id 5) that gets the icon.
        menu.add(0, 0, 0, R.string.menu_sound_on_off);
        menu.add(0, 2, 0, R.string.menu_portrait_mode);
        menu.add(0, 3, 0, R.string.menu_pinch_to_zoom);
        menu.add(0, 5, 0, R.string.menu_ticket);
        menu.getItem(3).setIcon(R.drawable.icon_ticket);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposeBillingHelper();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No option is handled while finishing, before the game instance exists, or while
        // GameActivity reports ON_DATA_LOADING.
        if (this.isFinishing() || !GameActivity.isInstanceCreated() || GameActivity.getInstance().isSaveState(DataState.ON_DATA_LOADING))
            return false;

        switch (item.getItemId()) {
            case 0:
                // Sound is toggled in two places, the stored setting and the live SoundEngine
                // state, so both stay in step.
                if (settings.isNoSound()) {
                    settings.setNoSound(false);
                    SoundEngine.getInstance().unmute();
                    MessageToast.getInstance(appContext).showMessage(appContext.getResources().getString(R.string.message_sound_on));
                } else {
                    settings.setNoSound(true);
                    SoundEngine.getInstance().mute();
                    MessageToast.getInstance(appContext).showMessage(appContext.getResources().getString(R.string.message_sound_off));
                }
                break;
            case 1:
                showDialog(2);
                break;
            case 2:
                // Portrait mode is stored as a variable set to 1 or 0 rather than a boolean
                // setting.
                if (settings.isVariableSet("VAR_OPTION_PORTRAIT")) {
                    settings.setVariable("VAR_OPTION_PORTRAIT", 0);
                    MessageToast.getInstance(appContext).showMessage(appContext.getResources().getString(R.string.message_portrait_mode_disable));
                } else {
                    settings.setVariable("VAR_OPTION_PORTRAIT", 1);
                    MessageToast.getInstance(appContext).showMessage(appContext.getResources().getString(R.string.message_portrait_mode_enable));
                }
                break;
            case 3:
                // The current pinch state is read from the static GameData field but changed
                // through the settings instance.
                if (GameData.pinchToZoom) {
                    settings.setPinchToZoom(false);
                    MessageToast.getInstance(appContext).showMessage(appContext.getResources().getString(R.string.message_pinch_to_zoom_disable));
                } else {
                    settings.setPinchToZoom(true);
                    MessageToast.getInstance(appContext).showMessage(appContext.getResources().getString(R.string.message_pinch_to_zoom_enable));
                }
                break;
            case 4:
                // The loading dialog is shown before the async inventory query starts, and
                // InventoryLoadedListener receives the result.
                showDialog(1);
                purchaseHelper.queryInventoryAsync(new InventoryLoadedListener(this));
                break;
            case 5:
                openTicketActivity();
                break;
        }
        // Every path returns false, including handled items.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sounds are paused on every pause and resumed in refreshMenuButtons on the next onResume.
        if (SoundEngine.getInstance() != null)
            SoundEngine.getInstance().pauseAll();

        // The game is unloaded only when this menu is really closing, not on a plain pause.
        if (this.isFinishing())
            gameController.unloadGame();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // onCreateDialog builds each id once and later showings reuse that dialog, so the free
        // mode button state for dialog 9 is worked out again here each time it opens.
        switch (id) {
            case 9 :
                Button button = (Button)dialog.findViewById(R.id.Button02);
                button.setText(R.string.message_game_mode_free);
                if (!GameActivity.hasPremiumPack() && !GameActivity.isAdSupported())
                    button.setEnabled(false);
                else
                {
                    if (settings.isFreeModeUnlocked())
                        button.setEnabled(true);
                    else
                        button.setEnabled(false);
                }
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Continue visibility and the promo label are refreshed on every return to the menu, since
        // play in other screens changes the resume state.
        refreshMenuButtons();
        ((ImageButton) findViewById(R.id.imageButtonTicket)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.imageButtonShare)).setOnClickListener(this);
        // Scores are requested again on every resume as well as after sign-in.
        uploadSurvivalScores();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending licence screen flag so a recreated activity does not launch it a
        // second time.
        outState.putBoolean("feula", eulaShown);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The menu reports itself alive to GameData every time it becomes visible.
        settings.setGameMenuAlive(true);
        AnalyticsTracker.getInstance().onActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The startup task is cancelled only when the screen is finishing; a plain stop leaves it
        // running.
        if (this.isFinishing()) {
            startupTask.cancel(true);
        }
        AnalyticsTracker.getInstance().onActivityStop(this);
    }

}
