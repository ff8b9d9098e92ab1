/*
 * Collects a five-field form and submits it on a worker thread. The fields are name, origin,
 * title, count and content; on submit the form is checked, turned into JSON, passed through
 * CryptoUtils.encrypt and posted to an address built from MainActivity.currentChannel. The reply
 * is decoded into BeanStFeedBack and shown as a dialog or message. A second flow reads a numeric
 * code from a dialog, posts it the same way, and shows the Base64 image that comes back. On
 * non-phone devices the soft keyboard is suppressed, and text and key codes arrive as EventBus
 * events from ImeService, which runs for the life of the view. Worker threads reach the UI only
 * through helpers that first check that the fragment is attached and its activity is alive.
 */
package org.zalvonor.sotv.Fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tvremoteime.server.RemoteServer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.zalvonor.sotv.Activity.MainActivity;
import org.zalvonor.sotv.Bean.BeanStFeedBack;
import org.zalvonor.sotv.Bean.BeanStQuery;
import org.zalvonor.sotv.Bean.BeanStSubmit;
import org.zalvonor.sotv.R;

import unnamed.DialogUtils;
import unnamed.BitmapDecoder;
import unnamed.Base64Utils;
import unnamed.CryptoUtils;
import unnamed.FileUtils;
import unnamed.HtmlUtils;
import unnamed.HttpHelper;
import unnamed.ImeService;
import unnamed.IntPair;
import unnamed.LabelHolder;
import unnamed.Logger;
import unnamed.NetworkChangeEvent;
import unnamed.QrCodeUtils;
import unnamed.StringEscaper;
import unnamed.StringUtils;
import unnamed.TabletDetector;
import unnamed.AppUtils;

/**
 * View fields are bound once in bindViews and then shared by the click handlers, the worker
 * threads (through UI-thread helpers) and the EventBus handlers, which route input to whichever
 * field has focus.
 */
public class IWantToStFragment extends BaseOverlayFragment {

    /**
     * Local asset page shown in the WebView; bindViews enables file access so this address can
     * load.
     */
    private static String TD_BULLETIN_URL = "file:///android_asset/td_bulletin.htm";

    private final String TAG = "IWantToStFragment";

    LinearLayout tcgcdLayout;
    TextView imeLinkText;
    ImageView imeLinkQrCode;
    EditText stNameEdit;
    EditText stFromEdit;
    EditText stTitleEdit;
    EditText stNumEdit;
    EditText stContentEdit;
    Button submitButton;
    Button refillButton;
    Button queryButton;

    ProgressBar loadingProgressBar;
    WebView webView;

    private int retryCount = 0;

    /**
     * Rebound each time showQueryDialog inflates a new dialog, and null until the first one; both
     * EventBus handlers null-check it before routing input.
     */
    EditText queryContentEdit;
    TextView descriptionText;

    /**
     * Reassigned on every tip dialog, so it only ever refers to the most recent one.
     */
    TextView tipText;
    TextView numInfoText;

    ImageView stzsImage;

    private int queryState = 0;

    public static IWantToStFragment newInstance() {
        return new IWantToStFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        refreshImeLink();
        // Starts the input service as soon as the view exists; onDestroyView stops it, so the
        // service lives exactly as long as this view.
        toggleImeService(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so text, key and network events sent
        // while the fragment is stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        hideOverlay();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Logger.debug("onHiddenChanged: hidden=" + hidden);
        super.onHiddenChanged(hidden);
        // Showing a hidden fragment does not call onResume. The overlay and the address
        // therefore have to be refreshed here as well.
        if (!hidden) {
            hideOverlay();
            refreshImeLink();
        }
    }

    @Override
    int getLayoutResId() {
        return R.layout.fragment_i_want_to_st;
    }

    private void hideOverlay() {
        if (overlay != null) {
            overlay.setVisible(false);
        }
    }

    /**
     * Shows the RemoteServer address as text plus a 100x100 QR code of it. Nothing happens while
     * the fragment is detached, which also keeps getString from running without a context.
     */
    private void refreshImeLink() {
        if (isAdded() && getActivity() != null) {
            String url = RemoteServer.getServerAddress(getActivity());

            if (url.startsWith("http://0.0.0.0:")) {
                imeLinkQrCode.setVisibility(View.GONE);
                imeLinkText.setText(getString(R.string.i_want_to_st_2_ime_link_unavailable));
            } else {
                imeLinkQrCode.setVisibility(View.VISIBLE);
                imeLinkText.setText(getString(R.string.i_want_to_st_2_ime_link_available).concat(url));
                imeLinkQrCode.setImageBitmap(QrCodeUtils.encode(url, 100, 100));
            }
        }
    }

    /**
     * Must run before any handler or event touches the view fields, since they are all assigned
     * here and are null until then.
     */
    private void bindViews(View view) {
        tcgcdLayout = view.findViewById(R.id.lltcgcd);
        imeLinkText = view.findViewById(R.id.tvImeLink);
        imeLinkQrCode = view.findViewById(R.id.ivQcImeLink);
        stNameEdit = view.findViewById(R.id.edtStName);
        stFromEdit = view.findViewById(R.id.edtStFrom);
        stTitleEdit = view.findViewById(R.id.edtStTitle);
        stNumEdit = view.findViewById(R.id.edtStNum);
        stContentEdit = view.findViewById(R.id.edtStContent);
        submitButton = view.findViewById(R.id.btnSubmit);
        refillButton = view.findViewById(R.id.btnRefill);
        queryButton = view.findViewById(R.id.btnQuery);
        loadingProgressBar = view.findViewById(R.id.loadingProgressBar);
        webView = view.findViewById(R.id.wvTdBulletin);

        // On non-phones, input type TYPE_NULL stops the soft keyboard from opening. Text then comes
        // in through the LabelHolder and IntPair events. The content field has no input type set
        // to TYPE_NULL. API 21+ suppresses its keyboard with setShowSoftInputOnFocus(false), and older
        // versions get a focus listener instead.
        if (!TabletDetector.isPhone(getActivity())) {
            stNameEdit.setInputType(InputType.TYPE_NULL);
            stFromEdit.setInputType(InputType.TYPE_NULL);
            stTitleEdit.setInputType(InputType.TYPE_NULL);
            stNumEdit.setInputType(InputType.TYPE_NULL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                stContentEdit.setShowSoftInputOnFocus(false);
            } else {
                stContentEdit.setOnFocusChangeListener((v, hasFocus) -> onEditFocusChanged(v, hasFocus));
            }
        }
        submitButton.setOnClickListener(v -> onSubmitClick(v));
        refillButton.setOnClickListener(v -> onRefillClick(v));
        queryButton.setOnClickListener(v -> onQueryClick(v));


        // Wide viewport with overview mode fits the asset page to the view width; zoom stays
        // possible, but the on-screen zoom buttons are hidden.
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        // Cached copies of page resources are used when present, and the network only otherwise.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // TEXT_AUTOSIZING exists only from API 19, so older versions fall back to NARROW_COLUMNS.
        settings.setLayoutAlgorithm(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING : WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // Highlights the layout around the WebView while the WebView has focus, so a
        // remote-control user can see where focus is.
        webView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                tcgcdLayout.setBackground(getResources().getDrawable(hasFocus ? R.drawable.shape_st_tcgcd_fouced : R.drawable.shape_st_tcgcd_default));
            }
        });
        // The progress bar is hidden only when a page finishes loading; it stays visible until
        // then.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingProgressBar.setVisibility(View.GONE);
            }
        });

        webView.loadUrl(TD_BULLETIN_URL);
    }

    /**
     * Only attached to the content field below API 21. When the field gains focus, it waits 100
     * before toggling the soft input, so the toggle runs after the focus change rather than inside
     * the listener. Losing focus does nothing.
     */
    private void onEditFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        new Handler().postDelayed(() -> toggleSoftInputMethod(), 100);
    }

    /**
     * Stops the service started in onViewCreated; the toast confirms it while the activity is
     * still attached.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        toggleImeService(false);
    }

    private void toggleSoftInputMethod() {
        // toggleSoftInput flips the keyboard's current state with HIDE_NOT_ALWAYS; it does not
        // force it to a fixed state.
        InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMgr == null) {
            return;
        }
        inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Touches views, so it must run on the UI thread; worker threads reach it through
     * postResetForm. Focus returns to the first field for the next entry.
     */
    private void clearFormFields() {
        stNameEdit.setText("");
        stFromEdit.setText("");
        stTitleEdit.setText("");
        stNumEdit.setText("");
        stContentEdit.setText("");
        stNameEdit.requestFocus();
    }

    /**
     * Starts or stops ImeService with an explicit intent and shows a long toast either way; it is
     * skipped silently when the fragment is detached.
     */
    private void toggleImeService(boolean start) {
        if (isAdded() && getActivity() != null) {
            Intent intent = new Intent(getActivity(), ImeService.class);
            if (start) {
                getActivity().startService(intent);
                Toast.makeText(getActivity().getApplicationContext(), "快捷输入服务已启用！", Toast.LENGTH_LONG).show();
            } else {
                getActivity().stopService(intent);
                Toast.makeText(getActivity().getApplicationContext(), "快捷输入服务已关闭！", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Validation runs on the UI thread and reads the fields directly; only a passing form starts
     * the network thread.
     */
    private void onSubmitClick(View v) {
        if (!validateForm()) {
            return;
        }
        startSubmitThread();
    }

    private void onRefillClick(View v) {
        postResetForm();
    }

    private void onQueryClick(View v) {
        showQueryDialog();
    }

    private void startSubmitThread() {
        new Thread(() -> doSubmit()).start();
    }

    /**
     * Guard shared by the post helpers: fragment attached, activity present and not finishing, and
     * from API 17 also not destroyed, since isDestroyed does not exist earlier. Only then is the
     * work scheduled on the UI thread.
     */
    private void postInfoDialog(int type, String msg) {
        if (isActivityUnavailable()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getActivity().isDestroyed()) {
                return;
            }
        }
        getActivity().runOnUiThread(() -> showInfoDialogOnUi(type, msg));
    }

    /**
     * The title comes first here but last in showTipDialog, so the lambda reorders the arguments.
     */
    private void postTipDialog(String title, String tipMsg, String numInfoMsg) {
        if (isActivityUnavailable()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getActivity().isDestroyed()) {
                return;
            }
        }
        getActivity().runOnUiThread(() -> showTipDialog(tipMsg, numInfoMsg, title));
    }

    private void showStzsDialogAsync(Bitmap stzsBmp) {
        if (isActivityUnavailable()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getActivity().isDestroyed()) {
                return;
            }
        }
        getActivity().runOnUiThread(() -> showStzsDialog(stzsBmp));
    }

    /**
     * True when the fragment is detached, has no activity, or the activity is finishing; it does
     * not check whether the activity is destroyed.
     */
    private boolean isActivityUnavailable() {
        if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
            return true;
        }
        return false;
    }

    private void postResetForm() {
        if (isActivityUnavailable()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getActivity().isDestroyed()) {
                return;
            }
        }
        getActivity().runOnUiThread(() -> clearFormFields());
    }

    /**
     * Checks name, title, count and content in that order, and reports only the first empty one.
     * The origin field is optional. Text is not trimmed, so a field holding only spaces passes.
     * For example, name "a" with an empty title shows the title message and returns false.
     */
    private boolean validateForm() {
        String err = "";
        String name = stNameEdit.getText().toString();
        if (name.isEmpty()) {
            err = "三退姓名还未输入！";
        } else {
            String title = stTitleEdit.getText().toString();
            if (title.isEmpty()) {
                err = "三退标题还未输入！";
            } else {
                String num = stNumEdit.getText().toString();
                if (num.isEmpty()) {
                    err = "三退人数还未输入！";
                } else {
                    String content = stContentEdit.getText().toString();
                    if (content.isEmpty()) {
                        err = "三退正文的内容还未输入！";
                    } else {
                        return true;
                    }
                }
            }
        }
        DialogUtils.showMessage(err);
        return false;
    }

    /**
     * Only type 0 shows anything; other types are ignored. The confirm listener does nothing
     * itself, and the dialog closes on the button press.
     */
    private void showInfoDialogOnUi(int type, String msg) {
        if (type == 0) {
            DialogUtils.showConfirm(getActivity(),
                    "提示",
                    msg,
                    (dialog, which) -> dismissDialog(dialog, which));
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
    }

    /**
     * The selection start serves as the cursor position; it is negative when there is no
     * selection, which deleteLastChar rules out with its greater-than-zero check.
     */
    private int getCursorPosition(EditText et) {
        return et.getSelectionStart();
    }

    /**
     * Removes the one character before the cursor. For example, "abc" with the cursor at 2 becomes
     * "ac"; with the cursor at 0 nothing changes.
     */
    private void deleteLastChar(EditText et) {
        if (!et.getText().toString().isEmpty() && getCursorPosition(et) > 0) {
            et.getText().delete(getCursorPosition(et) - 1, getCursorPosition(et));
        }
    }

    /**
     * Only ACTION_UP is skipped, so any other action value is treated as a key press.
     */
    private void handleKeyEvent(EditText et, int keyCode, int action) {
        if (action == KeyEvent.ACTION_UP) {
            return;
        }

        switch (keyCode) {
            case 65536: // clears the whole field
                et.setText("");
                break;
            // D-pad codes are swallowed here so they never edit the text.
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                break;
            default: {
                // Of all remaining codes, only DEL has an effect; every other key code is ignored.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DEL:
                        deleteLastChar(et);
                        break;
                }
            }
        }
    }

    /**
     * Type 0 shows a progress dialog with msg, and type 1 dismisses the progress. msg is unused for type 1.
     */
    private void showProgressOnUi(int type, String msg) {
        // The guard runs on the calling thread, before scheduling; the runnable itself does not
        // check again.
        if (isAdded() && getActivity() != null) {
            if (isActivityUnavailable()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any type other than 0 or 1 schedules a runnable that does nothing.
                    switch (type) {
                        case 0:
                            DialogUtils.showProgress(getActivity(),
                                    "提示",
                                    msg);
                            break;
                        case 1:
                            DialogUtils.dismissProgress();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Type 0 shows message as a short message, and type 1 as a long one.
     */
    private void showMessageOnUi(int type, String message) {
        // Unlike the progress helper, this does not check for a finishing activity, only
        // attachment and a non-null activity.
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (type) {
                        case 0:
                            DialogUtils.showMessage(message, false);
                            break;
                        case 1:
                            DialogUtils.showMessage(message, true);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Both strings go through HtmlUtils.fromHtml, so markup in the server's message is rendered in
     * the second text view. The OK button only closes the dialog, and touches outside it are
     * ignored.
     */
    private void showTipDialog(String tipMsg, String numInfoMsg, String title) {
        View tipDlgView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_st, null);
        tipText = tipDlgView.findViewById(R.id.tvStTip1);
        numInfoText = tipDlgView.findViewById(R.id.tvStNumInfo);
        tipText.setText(HtmlUtils.fromHtml(tipMsg));
        numInfoText.setText(HtmlUtils.fromHtml(numInfoMsg));
        AlertDialog.Builder tipDlg = new AlertDialog.Builder(getActivity());
        tipDlg.setTitle(title);
        tipDlg.setView(tipDlgView);
        tipDlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog = tipDlg.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * The OK button recycles the bitmap, so it must not be drawn anywhere else after that.
     */
    private void showStzsDialog(final Bitmap stzsBmp) {
        View stzsDlgView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pic_stzs, null);
        stzsImage = stzsDlgView.findViewById(R.id.ivStzs);
        stzsImage.setImageBitmap(stzsBmp);
        AlertDialog.Builder stzsDialog = new AlertDialog.Builder(getActivity());
        stzsDialog.setTitle(R.string.santui_query_dialog_title);
        stzsDialog.setView(stzsDlgView);
        stzsDialog.setPositiveButton("确定", (dialog, which) -> recycleBitmapOnClick(stzsBmp, dialog, which));
        AlertDialog dlg = stzsDialog.show();
        dlg.setCanceledOnTouchOutside(false);
    }

    /**
     * Null-checked because it is called from the dialog's button with whatever bitmap the dialog
     * was built with.
     */
    private static void recycleBitmapOnClick(final Bitmap stzsBmp, DialogInterface dialog, int which) {
        if (stzsBmp != null) {
            stzsBmp.recycle();
        }
    }

    /**
     * Each call inflates a fresh layout and replaces queryContentEdit, so EventBus text reaches
     * the newest dialog's field. The positive button hands off to onQueryConfirm, which reads that
     * field; the negative button only closes the dialog.
     */
    private void showQueryDialog() {
        if (isActivityUnavailable()) {
            return;
        }
        View queryDlgView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edittext, null);
        descriptionText = queryDlgView.findViewById(R.id.tvDescription);
        queryContentEdit = queryDlgView.findViewById(R.id.edtContent);

        // Keyboard suppression on non-phones, as in bindViews.
        if (!TabletDetector.isPhone(getActivity())) {
            queryContentEdit.setInputType(InputType.TYPE_NULL);
        }

        descriptionText.setText("请输入查询号码：");

        DialogInterface.OnClickListener onPositiveClick = (dialog, which) -> onQueryConfirm(dialog, which);
        DialogInterface.OnClickListener onNegativeClick = (dialog, which) -> noOpClick(dialog, which);

        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setView(queryDlgView);
        dialog.setTitle("提示");
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", onPositiveClick);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", onNegativeClick);
        dialog.show();
    }

    private static void noOpClick(DialogInterface dialog, int which) {
    }

    /**
     * The trimmed code must be non-empty and made of digits only. " 12345 " becomes "12345" and
     * starts a query, while "12a4" shows the digits-only message. Since the dialog has already
     * closed on the button press, invalid input requires reopening it.
     */
    private void onQueryConfirm(DialogInterface dlgInterface, int which) {
        String errInfo = "";
        String queryCode = queryContentEdit.getText().toString().trim();
        if (queryCode.isEmpty()) {
            errInfo = "输入为空值！请从新输入。";
        } else if (!queryCode.matches("\\d+")) {
            errInfo = "输入不符合要求，查询密码为纯数字序列！请从新输入。";
        } else {
            queryInBackground(queryCode);
            return;
        }
        DialogUtils.showMessage(errInfo);
    }

    private void queryInBackground(String queryCode) {
        new Thread(() -> doQuery(queryCode)).start();
    }

    /**
     * Runs on a worker thread and shows progress first. The query bean is serialized with plain
     * Gson, passed through CryptoUtils.encrypt with a resolved constant, and posted with a limit
     * of 30000. The reply goes through CryptoUtils.decrypt with the same constant and is parsed
     * into BeanStFeedBack.
     */
    private void doQuery(String queryCode) {
        showProgressOnUi(0, "正在查询三退信息...");
        BeanStQuery query = new BeanStQuery(queryCode);
        Gson gson = new Gson();
        String data = gson.toJson(query);
        Logger.debug("doQuery() : data(ORG)=" + data);
        data = CryptoUtils.encrypt(AppUtils.resolveKey("61cd77a282dd558e61c54e5b002aa375"), data);
        Logger.debug("doQuery() : data(EN)=" + data);
        // When the resolved channel URL already starts with "http", nothing is prepended;
        // otherwise another resolved constant goes in front. The request address is prefix +
        // channel URL + a resolved path constant.
        String prefix = AppUtils.resolveKey(MainActivity.currentChannel.getUrl()).startsWith("http") ? "" : AppUtils.resolveKey("9682e4ff7d490bf8c8a4ec46b6cff5a205671a49");
        String result = HttpHelper.postText(
                prefix + AppUtils.resolveKey(MainActivity.currentChannel.getUrl())
                        + AppUtils.resolveKey("839d1b7a3c2d036176ce7a7c4e827ef91a7a812ca104fe854778fd7ea9428565009d9934"),
                30000,
                true,
                data);
        Logger.debug("doQuery() : result(ORG)=" + result);
        String retMsg = "";
        // An empty reply skips parsing and falls through to the generic failure message at the
        // end.
        if (!result.isEmpty()) {
            String decoded = CryptoUtils.decrypt(AppUtils.resolveKey("61cd77a282dd558e61c54e5b002aa375"), result);
            Logger.debug("doSubmit() : result(DE)=" + decoded);
            BeanStFeedBack feedBack = gson.fromJson(decoded, BeanStFeedBack.class);
            if (feedBack != null) {
                // The result code is trimmed before comparison, so " 0 " also counts as success;
                // on success the message field carries the Base64 image.
                if (feedBack.getResult().trim().equals("0")) {
                    if (StringUtils.isBlank(feedBack.getMessage())) {
                        retMsg = "查询成功，但返回三退证书失败！\n您可尝试再次查询。";
                    } else {
                        byte[] decodedData = Base64.decode(feedBack.getMessage(), Base64.DEFAULT);
                        if (decodedData == null) {
                            retMsg = "查询成功，但获取三退证书失败！\n您可尝试再次查询。";
                        } else {
                            if (getActivity() == null) {
                                retMsg = "查询成功，但当前无法显示三退证书！";
                            } else {
                                // The image bytes are written to ttt.jpg in the app's files
                                // directory, then read back and decoded at a sampled size of 450
                                // by 575.
                                String saveTo = getActivity().getFilesDir().getAbsoluteFile() + File.separator + "ttt.jpg";
                                FileUtils.writeBytesToFile(saveTo, decodedData, false);
                                Bitmap stzsBitmap = BitmapDecoder.decodeSampledBitmap(saveTo, 450, 575);
                                if (stzsBitmap == null || stzsBitmap.getByteCount() <= 0) {
                                    retMsg = "查询成功，但显示三退证书失败！\n您可尝试再次查询。";
                                } else {
                                    // Progress is dismissed before the dialog is shown; the return
                                    // skips the shared message and dismiss at the end, so no
                                    // second message appears.
                                    showProgressOnUi(1, "");
                                    showStzsDialogAsync(stzsBitmap);
                                    return; // must return!
                                }
                            }
                        }
                    }
                } else {
                    // A non-zero result shows the server's own reason in an info dialog, and also
                    // returns early to bypass the shared tail.
                    showProgressOnUi(1, "");
                    postInfoDialog(0, "查询失败！\n原因：" + feedBack.getMessage() + "。");
                    return;
                }
            } else {
                retMsg = "查询失败，原因不详。\n请检查网络以及核对填写内容后，可尝试再次提交！";
            }
        } else {
            retMsg = "查询失败，原因不详。\n请检查网络以及核对填写内容后，可尝试再次提交！";
        }
        // Every branch that set retMsg ends here: the message is shown first, then the progress
        // dialog is dismissed.
        showMessageOnUi(0, retMsg);
        showProgressOnUi(1, "");
    }

    /**
     * Runs on a worker thread and reads the form fields directly. The bean is built with
     * placeholder tokens and serialized with HTML escaping off, so the angle brackets stay literal
     * and String.replace can find them. Each token is then replaced with the trimmed field text
     * passed through StringEscaper.escape, so escaping inside the JSON is done by StringEscaper
     * rather than Gson. The email token becomes empty. For example, "  abc " in the name field
     * becomes "abc" in the name slot.
     */
    private void doSubmit() {
        showProgressOnUi(0, "正在提交三退信息...");
        BeanStSubmit submit = new BeanStSubmit(
                "<name>",
                "<subject>",
                "<smnumber>",
                "<email>",
                "<address>",
                "<content>");
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String data = gson.toJson(submit)
                .replace("<name>", StringEscaper.escape(stNameEdit.getText().toString().trim(), false))
                .replace("<subject>", StringEscaper.escape(stTitleEdit.getText().toString().trim(), false)) // <title>
                .replace("<smnumber>", StringEscaper.escape(stNumEdit.getText().toString().trim(), false)) // <num>
                .replace("<email>", "")
                .replace("<address>", StringEscaper.escape(stFromEdit.getText().toString().trim(), false)) // <from>
                .replace("<content>", StringEscaper.escape(stContentEdit.getText().toString().trim(), false));
        Logger.debug("doSubmit() : data(ORG)=" + data);
        data = CryptoUtils.encrypt(AppUtils.resolveKey("61cd77a282dd558e61c54e5b002aa375"), data);
        Logger.debug("doSubmit() : data(EN)=" + data);
        // The request address is built the same way as in doQuery, but with a different resolved
        // path constant.
        String prefix = AppUtils.resolveKey(MainActivity.currentChannel.getUrl()).startsWith("http") ? "" : AppUtils.resolveKey("9682e4ff7d490bf8c8a4ec46b6cff5a205671a49");
        String result = HttpHelper.postText(
                prefix
                        + AppUtils.resolveKey(MainActivity.currentChannel.getUrl())
                        + AppUtils.resolveKey("636942b60ddaa3871ed901fc588399700caea7a7d3378edac3d2d5b2500891ed006a251e"),
                30000,
                true,
                data);
        Logger.debug("doSubmit() : result(ORG)=" + result);
        // Progress is dismissed as soon as the post returns, before the reply is examined, so
        // every branch below runs with it closed.
        showProgressOnUi(1, "");
        if (!result.isEmpty()) {
            String decoded = CryptoUtils.decrypt(AppUtils.resolveKey("61cd77a282dd558e61c54e5b002aa375"), result);
            Logger.debug("doSubmit() : result(DE)=" + decoded);
            BeanStFeedBack feedBack = gson.fromJson(decoded, BeanStFeedBack.class);
            if (feedBack != null) {
                // On success the form is cleared, and the reply's message is shown as the query
                // code in the tip dialog.
                if (feedBack.getResult().trim().equals("0")) {
                    postResetForm();
                    postTipDialog("提示", "成功提交三退信息！以下是查询密码，请过1-2天后再查询。", feedBack.getMessage());
                } else {
                    showMessageOnUi(0, "提交三退信息失败，原因：" + feedBack.getMessage() + "。\n您可尝试再次提交！");
                }
                // Any parsed reply returns here, so the generic failure below covers only an empty
                // reply or one that parses to null.
                return;
            }
        }
        showMessageOnUi(0, "提交三退信息失败，原因不详。\n请检查网络后，可尝试再次提交！");
    }

    /**
     * Event text arrives as Base64 of UTF-8 bytes; for example, "aGk=" gives the bytes 0x68 0x69,
     * which is "hi". If the charset is rejected, a message is shown and the empty string is
     * returned.
     */
    private String decodeUtf8(String src) {
        Logger.debug("###1:" + src);
        String ret = "";
        try {
            ret = new String(Base64Utils.decodeBytes(src), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            DialogUtils.showMessage("输入转换出错！");
        }
        Logger.debug("###2:" + ret);
        return ret;
    }

    /**
     * Delivered on the main thread. Blank text is dropped before decoding, and the decoded text is
     * appended at the end of the focused field, not at its cursor. Name and origin are tested
     * first, one after the other; the remaining four fields are each tested separately.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LabelHolder event) {
        if (StringUtils.isBlank(event.text)) {
            return;
        }
        String text = decodeUtf8(event.text);
        if (stNameEdit.hasFocus()) {
            stNameEdit.append(text);
        } else if (stFromEdit.hasFocus()) {
            stFromEdit.append(text);
        } else {
            if (stTitleEdit.hasFocus()) {
                stTitleEdit.append(text);
            }
            if (stNumEdit.hasFocus()) {
                stNumEdit.append(text);
            }
            if (stContentEdit.hasFocus()) {
                stContentEdit.append(text);
            }
            if (queryContentEdit != null && queryContentEdit.hasFocus()) {
                queryContentEdit.append(text);
            }
        }
    }

    /**
     * Uses the same focus routing as the text handler. The first value is passed as the key code
     * and the second as the action, so the key reaches only the focused field.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventForKeyCode(IntPair event) {
        if (stNameEdit.hasFocus()) {
            handleKeyEvent(stNameEdit, event.first, event.second);
        } else if (stFromEdit.hasFocus()) {
            handleKeyEvent(stFromEdit, event.first, event.second);
        } else {
            if (stTitleEdit.hasFocus()) {
                handleKeyEvent(stTitleEdit, event.first, event.second);
            }
            if (stNumEdit.hasFocus()) {
                handleKeyEvent(stNumEdit, event.first, event.second);
            }
            if (stContentEdit.hasFocus()) {
                handleKeyEvent(stContentEdit, event.first, event.second);
            }
            if (queryContentEdit != null && queryContentEdit.hasFocus()) {
                handleKeyEvent(queryContentEdit, event.first, event.second);
            }
        }
    }

    /**
     * A connectivity change can alter the server address, so the link text and QR code are
     * rebuilt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventForNetConnectivityChanged(NetworkChangeEvent event) {
        refreshImeLink();
    }

}
