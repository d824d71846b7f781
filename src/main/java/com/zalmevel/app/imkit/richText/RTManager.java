/*
 * Turns toolbar taps into editor changes. The style flags (bold, italic, underline, colour index)
 * drive applyToSelection for the current selection. Through the text watcher set up by
 * registerEditor, they are also laid as fresh spans over every insertion. Picked pictures are
 * copied into the cache, inserted as an ImageSpan on a placeholder character and uploaded;
 * pendingUploads counts uploads in flight and drives the loading view and isImageLoading. The
 * editor, toolbar and loading view are attached after construction, and handleTool does nothing
 * until registerEditor has been called.
 */
package com.zalmevel.app.imkit.richText;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.FileIOUtils;
import com.zalmevel.app.imkit.richText.api.RTApi;
import com.zalmevel.app.imkit.richText.image.MediaUtils;
import com.zalmevel.app.imkit.richText.spans.ImageSpan;
import com.zalmevel.app.imkit.richText.toolbar.HorizontalRTToolbar;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.util.CommandMessageDispatchUtils;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.avoidOnResult.AvoidOnResult;
import com.zalmevel.app.util.callback.StringMesssageCallBack;
import com.zalmevel.app.util.file.download.FileDownLoadConfig;
import com.zalmevel.app.util.log.AppLog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/**
 * Drives the rich text composer: the toolbar switches bold/italic/underline/colour for the
 * selection, or for the text typed next when nothing is selected; pictures are picked, shown in
 * place and uploaded (their span gets the file id when the upload is done); quick texts are
 * inserted at the cursor.
 */
public class RTManager {

    public enum ToolbarVisibility {
        SHOW, HIDE
    }

    private static final String TAG = "RTManager";
    /**
     * Palette cycled by the colour tool; index 0 holds 0 and means no colour, so activeStyles,
     * refreshToolbar and handleTool all treat colorIndex 0 as colour off.
     */
    private static final int[] COLORS = {0, Color.parseColor("#F5222D"), Color.parseColor("#1890FF"),
            Color.parseColor("#52C41A"), Color.parseColor("#FA8C16")};

    private final Activity activity;
    private final ChatTarget chatTarget;
    /**
     * Holds the running upload subscriptions so onDestroy can dispose of them in one call.
     */
    private final CompositeDisposable uploads = new CompositeDisposable();
    /**
     * Cache copies made by copyToCache, kept so that onDestroy(true) can delete them.
     */
    private final List<File> pickedFiles = new ArrayList<>();
    private RTEditText editor;
    private ViewGroup toolbarContainer;
    private HorizontalRTToolbar toolbar;
    private View loadingView;
    /**
     * Typing styles: switched by the toolbar, read by activeStyles for each insertion and mirrored
     * on the toolbar by refreshToolbar.
     */
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private int colorIndex;
    /**
     * Uploads started but not yet finished; raised in upload, lowered in uploadDone and reset by
     * onDestroy.
     */
    private int pendingUploads;

    public RTManager(Activity activity, ChatTarget chatTarget) {
        this.activity = activity;
        this.chatTarget = chatTarget;
        // The RTApi instance is not kept; creating it stores the application context statically,
        // which ImageSpan uses for the resources of its picture bitmaps.
        new RTApi(activity);
    }

    public void registerToolbar(ViewGroup container, HorizontalRTToolbar toolbar) {
        this.toolbarContainer = container;
        this.toolbar = toolbar;
        // Every tool tap is routed to handleTool.
        toolbar.setToolListener(new HorizontalRTToolbar.ToolListener() {
            @Override
            public void onToolClick(HorizontalRTToolbar.Tool tool) {
                handleTool(tool);
            }
        });
    }

    /**
     * rich: the editor takes styles and pictures (otherwise the toolbar only inserts quick texts). Pictures
     * that come into it not yet uploaded (e.g. with the text it is opened with) are uploaded.
     */
    public void registerEditor(RTEditText editor, boolean rich) {
        this.editor = editor;
        // A plain editor gets no watcher, so typed text takes no styles and pictures that come
        // into it are not uploaded.
        if (!rich) {
            return;
        }
        editor.addTextChangedListener(new TextWatcher() {
            private int insertStart;
            private int insertCount;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Records where the change began and how many characters were inserted, for use
                // once the text is final in afterTextChanged.
                insertStart = start;
                insertCount = count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only insertions are handled; a pure deletion has count 0. The
                // exclusive-exclusive flag keeps each new span to exactly the inserted range, so
                // later typing beside it is styled only by the flags active then. Example: with
                // bold on, typing "ab" after "x" inserts at 1 with count 2, and a new bold span
                // covers 1..3; the end is clamped to the text length.
                if (insertCount > 0) {
                    int end = Math.min(s.length(), insertStart + insertCount);
                    for (CharacterStyle style : activeStyles()) {
                        s.setSpan(style, insertStart, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    for (ImageSpan image : s.getSpans(insertStart, end, ImageSpan.class)) {
                        // getSpans also returns spans that only overlap the inserted range, so the
                        // start check keeps pictures already in the text from being uploaded
                        // again; the empty id marks pictures not yet uploaded. Pictures added by
                        // insertImage are not seen here, because their span is set only after the
                        // insert has fired this watcher, so insertImage uploads them itself.
                        if (TextUtils.isEmpty(image.getMediaId()) && s.getSpanStart(image) >= insertStart) {
                            upload(image);
                        }
                    }
                }
            }
        });
    }

    public void registerLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    public void setToolbarVisibility(ToolbarVisibility visibility) {
        if (toolbarContainer != null) {
            toolbarContainer.setVisibility(visibility == ToolbarVisibility.SHOW ? View.VISIBLE : View.GONE);
        }
    }

    /** A picture is still being uploaded. */
    public boolean isImageLoading() {
        return pendingUploads > 0;
    }

    /** Switches the typing styles off; with removeApplied the styles already applied go too. */
    public void cleanStyle(boolean removeApplied) {
        // Resetting the flags first means text typed afterwards is plain even when removeApplied
        // is false.
        bold = italic = underline = false;
        colorIndex = 0;
        refreshToolbar();
        if (removeApplied && editor != null && editor.getText() != null) {
            Editable text = editor.getText();
            // Picture spans are CharacterStyle too but are none of the three removed kinds, so
            // pictures stay in the text.
            for (CharacterStyle span : text.getSpans(0, text.length(), CharacterStyle.class)) {
                if (span instanceof StyleSpan || span instanceof UnderlineSpan || span instanceof ForegroundColorSpan) {
                    text.removeSpan(span);
                }
            }
        }
    }

    /** Releases uploads and listeners; with deleteFiles the picked picture copies are deleted. */
    public void onDestroy(boolean deleteFiles) {
        uploads.clear();
        // Disposed uploads deliver no result, so the counter is reset here rather than by
        // uploadDone.
        pendingUploads = 0;
        CommandMessageDispatchUtils.getDefault().unRegisterStringCallBackSingle();
        if (deleteFiles) {
            for (File file : pickedFiles) {
                if (file.exists() && !file.delete()) {
                    AppLog.e(TAG, "could not delete " + file);
                }
            }
            pickedFiles.clear();
        }
    }

    private void handleTool(HorizontalRTToolbar.Tool tool) {
        // Nothing happens before registerEditor, not even the flag switch.
        if (editor == null) {
            return;
        }
        switch (tool) {
            case BOLD:
                bold = !bold;
                applyToSelection(new StyleSpan(Typeface.BOLD), bold);
                break;
            case ITALIC:
                italic = !italic;
                applyToSelection(new StyleSpan(Typeface.ITALIC), italic);
                break;
            case UNDERLINE:
                underline = !underline;
                applyToSelection(new UnderlineSpan(), underline);
                break;
            case COLOR:
                // Cycles through indexes 0, 1, 2, 3, 4 and back to 0; on reaching 0, a null span
                // with on false tells applyToSelection to strip colour. Example: colorIndex 4,
                // tap: (4+1)%5 = 0, and the selection loses its colour spans.
                colorIndex = (colorIndex + 1) % COLORS.length;
                applyToSelection(COLORS[colorIndex] == 0 ? null : new ForegroundColorSpan(COLORS[colorIndex]), colorIndex != 0);
                break;
            case IMAGE:
                pickImage();
                break;
            case QUICK_TEXT:
                openQuickTexts();
                break;
            default:
                break;
        }
        // Runs after every tool, so the button marks always follow the flags.
        refreshToolbar();
    }

    /**
     * Applies or removes one style over the selection only; with no selection (start == end) it
     * returns, and the toggled flag then affects only the text typed next.
     */
    private void applyToSelection(CharacterStyle span, boolean on) {
        Editable text = editor.getText();
        int start = editor.getSelectionStart();
        int end = editor.getSelectionEnd();
        if (text == null || start < 0 || start == end) {
            return;
        }
        // Selection ends can come in either order, so they are ordered here.
        int from = Math.min(start, end);
        int to = Math.max(start, end);
        // Switching on adds a span over the selection; spans already there are left in place.
        if (on && span != null) {
            text.setSpan(span, from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (span == null || !on) {
            // Null stands for the colour tool's off step, so all colour spans in the range are
            // looked at.
            Class<? extends CharacterStyle> type = span == null ? ForegroundColorSpan.class : span.getClass();
            for (CharacterStyle existing : text.getSpans(from, to, type)) {
                // getSpans with StyleSpan returns bold and italic spans alike, so a StyleSpan is
                // removed only when its style matches the one being switched off; underline and
                // colour spans always match their type.
                if (!(existing instanceof StyleSpan) || !(span instanceof StyleSpan)
                        || ((StyleSpan) existing).getStyle() == ((StyleSpan) span).getStyle()) {
                    int spanStart = text.getSpanStart(existing);
                    int spanEnd = text.getSpanEnd(existing);
                    int flags = text.getSpanFlags(existing);
                    text.removeSpan(existing);
                    // A span reaching outside the selection is removed whole and re-added as
                    // copies over the parts outside. Example: bold over 2..10 with selection 4..6
                    // switched off leaves bold on 2..4 and on 6..10.
                    if (spanStart < from) {
                        text.setSpan(copyOf(existing), spanStart, from, flags);
                    }
                    if (spanEnd > to) {
                        text.setSpan(copyOf(existing), to, spanEnd, flags);
                    }
                }
            }
        }
    }

    /**
     * Setting the same span object again would move it rather than add a second range, so each
     * outside piece needs its own copy; anything not a StyleSpan or colour span is rebuilt as
     * underline, the only other kind this class splits.
     */
    private static CharacterStyle copyOf(CharacterStyle span) {
        if (span instanceof StyleSpan) {
            return new StyleSpan(((StyleSpan) span).getStyle());
        }
        if (span instanceof ForegroundColorSpan) {
            return new ForegroundColorSpan(((ForegroundColorSpan) span).getForegroundColor());
        }
        return new UnderlineSpan();
    }

    /**
     * Builds new span objects on each call, since each insertion needs spans of its own.
     */
    private List<CharacterStyle> activeStyles() {
        List<CharacterStyle> styles = new ArrayList<>();
        if (bold) {
            styles.add(new StyleSpan(Typeface.BOLD));
        }
        if (italic) {
            styles.add(new StyleSpan(Typeface.ITALIC));
        }
        if (underline) {
            styles.add(new UnderlineSpan());
        }
        if (COLORS[colorIndex] != 0) {
            styles.add(new ForegroundColorSpan(COLORS[colorIndex]));
        }
        return styles;
    }

    private void refreshToolbar() {
        if (toolbar != null) {
            toolbar.setToolActive(HorizontalRTToolbar.Tool.BOLD, bold);
            toolbar.setToolActive(HorizontalRTToolbar.Tool.ITALIC, italic);
            toolbar.setToolActive(HorizontalRTToolbar.Tool.UNDERLINE, underline);
            toolbar.setToolActive(HorizontalRTToolbar.Tool.COLOR, colorIndex != 0);
        }
    }

    private void openQuickTexts() {
        // Without the service or the activity, the tool does nothing.
        IGetBusinessKitService service = EmobileServiceLoader.load(IGetBusinessKitService.class);
        if (service == null || activity == null) {
            return;
        }
        // The chosen quick text comes back through this single-slot callback and is inserted at
        // the cursor; onDestroy unregisters it.
        CommandMessageDispatchUtils.getDefault().registerStringCallBackSingle(new StringMesssageCallBack() {
            @Override
            public void getCommonMessage(String content) {
                insertAtCursor(content);
            }
        });
        // Session id: the user id for a private chat, the group id otherwise, and empty when there
        // is no chat target.
        String sessionId = chatTarget == null ? "" : chatTarget.isSingleChat() ? chatTarget.getUid()
                : String.valueOf(chatTarget.getGroupId());
        service.startQuickReplyList(activity, sessionId);
    }

    private void insertAtCursor(CharSequence content) {
        if (editor == null || editor.getText() == null || content == null) {
            return;
        }
        // A negative selection start (no cursor) becomes 0, so the text goes to the start.
        int cursor = Math.max(editor.getSelectionStart(), 0);
        editor.getText().insert(cursor, content);
    }

    private void pickImage() {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // A cancelled pick or a result without a uri inserts nothing.
        new AvoidOnResult(activity).startForResult(intent, new AvoidOnResult.Callback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    File file = copyToCache(data.getData());
                    if (file != null) {
                        insertImage(file);
                    }
                }
            }
        });
    }

    private File copyToCache(Uri uri) {
        // Named by the current time in milliseconds, inside the app cache directory.
        File file = new File(activity.getCacheDir(), "rt_img_" + System.currentTimeMillis());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // A null stream or a failed write gives null and no picture is inserted; only copied
            // files are recorded for deletion.
            if (in == null || !FileIOUtils.writeFileFromIS(file, in)) {
                return null;
            }
            pickedFiles.add(file);
            return file;
        } catch (Exception e) {
            AppLog.e(TAG, "picture not copied: " + e.getMessage());
            return null;
        }
    }

    private void insertImage(File file) {
        Editable text = editor.getText();
        if (text == null) {
            return;
        }
        // The span starts with an empty media id, which marks it as not yet uploaded.
        final ImageSpan span = new ImageSpan(MediaUtils.createImage(file.getAbsolutePath()), "");
        int cursor = Math.max(editor.getSelectionStart(), 0);
        // The object replacement character is the single character the picture span covers.
        text.insert(cursor, "\uFFFC");
        text.setSpan(span, cursor, cursor + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        upload(span);
    }

    /** Uploads the span's picture; the span gets the file id when the upload is done. */
    private void upload(final ImageSpan span) {
        IGetBusinessKitService service = EmobileServiceLoader.load(IGetBusinessKitService.class);
        // Without the upload service, the picture keeps its empty media id and the counter is not
        // raised.
        if (service == null) {
            return;
        }
        pendingUploads++;
        updateLoading();
        // Results are handled on the main thread, where the span and loading view are changed.
        // Success and failure both call uploadDone, so every started upload lowers the counter
        // once; an empty id list leaves the media id empty.
        uploads.add(service.uploadFileMethod(Collections.singletonList(span.getFilePath()),
                FileDownLoadConfig.DownLoadPermissionType.PERMISSION_DOWNLOAD)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> fileIds) {
                        if (fileIds != null && !fileIds.isEmpty()) {
                            span.setMediaId(fileIds.get(0));
                        }
                        uploadDone();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        AppLog.e(TAG, "picture upload failed: " + throwable.getMessage());
                        uploadDone();
                    }
                }));
    }

    private void uploadDone() {
        // Clamped so the count never goes below 0.
        pendingUploads = Math.max(0, pendingUploads - 1);
        updateLoading();
    }

    private void updateLoading() {
        if (loadingView != null) {
            // Visible while any upload is running.
            loadingView.setVisibility(pendingUploads > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
