package com.zalmevel.app.businesskit.module.employee.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.app.basekit.base.BaseActivity;
import com.zalmevel.app.basekit.view.TopBar;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.module.employee.select.bean.SelectUserParam;
import com.zalmevel.app.businesskit.module.employee.select.bean.UserSourceType;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.imkit.widget.avatar.UserInfoRenderTask;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.autoservice.ImLibService;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.ConversationItem;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.log.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The native user picker. Users come from the address book (ImLibService.getAllUser) when that
 * service is present, else from the people of the login user's private chats; the users already
 * chosen are always listed. Names are resolved through the IM user info. The chosen users go back
 * as {@link #EXTRA_SELECTED_USERS} (ArrayList of User) with RESULT_OK; in single choice a tap
 * returns at once.
 */
public class SelectUserActivity extends BaseActivity {

    private static final String TAG = "SelectUserActivity";
    public static final String EXTRA_PARAM = "EXTRA_SELECT_USER_PARAM";
    public static final String EXTRA_SELECTED_USERS = "EXTRA_SELECTED_USERS";

    private SelectUserParam param;
    private final List<UserInfo> allUsers = new ArrayList<>();
    private final List<UserInfo> shownUsers = new ArrayList<>();
    private final Set<User> checked = new LinkedHashSet<>();
    private UserAdapter adapter;
    private TextView emptyView;
    private Disposable loading;

    public static void launch(Activity activity, int requestCode, SelectUserParam param) {
        activity.startActivityForResult(getIntent(activity, param), requestCode);
    }

    public static void launch(Fragment fragment, int requestCode, SelectUserParam param) {
        fragment.startActivityForResult(getIntent(fragment.requireContext(), param), requestCode);
    }

    private static Intent getIntent(android.content.Context context, SelectUserParam param) {
        Intent intent = new Intent(context, SelectUserActivity.class);
        intent.putExtra(EXTRA_PARAM, param);
        return intent;
    }

    /** The users picked, from the result intent of the picker; empty when there are none. */
    public static ArrayList<User> getSelectedUsers(Intent data) {
        ArrayList<User> users = data == null ? null : data.<User>getParcelableArrayListExtra(EXTRA_SELECTED_USERS);
        return users == null ? new ArrayList<User>() : users;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_user;
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        param = getIntent().getParcelableExtra(EXTRA_PARAM);
        if (param == null) {
            param = new SelectUserParam().selectUser(UserSourceType.getAllUser(), null, null);
        }
        checked.addAll(param.getSelectedUsers());
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        TopBar topBar = getTopBar();
        if (topBar != null) {
            topBar.setTitle(TextUtils.isEmpty(param.getTitle()) ? getString(R.string.select_user_title) : param.getTitle());
            topBar.setToolBarClickListener((view, type) -> {
                if (type == TopBar.Type.RIGHT_TEXT_1) {
                    finishWithResult();
                }
            });
        }
        emptyView = findViewById(R.id.select_user_empty);
        RecyclerView list = findViewById(R.id.select_user_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserAdapter();
        list.setAdapter(adapter);
        EditText search = findViewById(R.id.select_user_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        refreshDoneButton();
        loadUsers();
    }

    private boolean isSingle() {
        return param.getChoiceMode() == SelectUserParam.CHOICE_MODE_SINGLE;
    }

    private void loadUsers() {
        ImLibService service = EmobileServiceLoader.load(ImLibService.class);
        Single<List<UserInfo>> source;
        if (service != null) {
            source = service.getAllUser();
        } else {
            source = WeaverIMClient.getInstance().getConversationList()
                    .onErrorReturnItem(new ArrayList<ConversationItem>())
                    .flatMap(items -> {
                        LinkedHashSet<User> users = new LinkedHashSet<>();
                        for (ConversationItem item : items) {
                            if (item.chatTarget != null && item.chatTarget.getConversationType() == ConversationType.PRIVATE) {
                                users.add(new User(item.chatTarget.getCid(), item.chatTarget.getUid()));
                            }
                        }
                        users.addAll(param.getSelectedUsers());
                        users.addAll(param.getDisabledUsers());
                        if (users.isEmpty()) {
                            return Single.just((List<UserInfo>) new ArrayList<UserInfo>());
                        }
                        return WeaverIMClient.getInstance().getUserInfo(new ArrayList<>(users));
                    });
        }
        loading = source.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showUsers, throwable -> {
                    AppLog.e(TAG, "loadUsers: " + throwable.getMessage());
                    showUsers(new ArrayList<UserInfo>());
                });
    }

    private void showUsers(List<UserInfo> users) {
        Map<User, UserInfo> unique = new LinkedHashMap<>();
        UserSourceType sourceType = param.getUserSourceType();
        String loginCid = LoginClient.getLoginCid();
        for (UserInfo info : users) {
            if (info == null || !info.isNormalUser()) {
                continue;
            }
            boolean inner = TextUtils.equals(info.getCid(), loginCid);
            if (sourceType != null && !sourceType.contains(inner ? UserSourceType.SOURCE_INNER : UserSourceType.SOURCE_EXTERNAL)) {
                continue;
            }
            unique.put(new User(info.getCid(), info.getUid()), info);
        }
        allUsers.clear();
        allUsers.addAll(unique.values());
        Collections.sort(allUsers);
        EditText search = findViewById(R.id.select_user_search);
        filter(search.getText().toString());
    }

    private void filter(String keyword) {
        String key = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        shownUsers.clear();
        for (UserInfo info : allUsers) {
            if (key.isEmpty() || contains(info.getName(), key) || contains(info.getPinyin(), key)) {
                shownUsers.add(info);
            }
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(shownUsers.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static boolean contains(String text, String key) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(key);
    }

    private void onUserClick(UserInfo info) {
        User user = new User(info.getCid(), info.getUid());
        if (param.getDisabledUsers().contains(user)) {
            return;
        }
        if (isSingle()) {
            checked.clear();
            checked.add(user);
            finishWithResult();
            return;
        }
        if (!checked.remove(user)) {
            checked.add(user);
        }
        adapter.notifyDataSetChanged();
        refreshDoneButton();
    }

    private void refreshDoneButton() {
        TopBar topBar = getTopBar();
        if (topBar != null && !isSingle()) {
            topBar.setRightText1(getString(R.string.select_user_done, checked.size()));
        }
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra(EXTRA_SELECTED_USERS, new ArrayList<>(checked));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (loading != null) {
            loading.dispose();
        }
        super.onDestroy();
    }

    private class UserAdapter extends RecyclerView.Adapter<UserHolder> {

        @NonNull
        @Override
        public UserHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new UserHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_user, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull UserHolder holder, int position) {
            UserInfo info = shownUsers.get(position);
            User user = new User(info.getCid(), info.getUid());
            boolean disabled = param.getDisabledUsers().contains(user);
            holder.name.setText(TextUtils.isEmpty(info.getName()) ? info.getUid() : info.getName());
            String sub = !TextUtils.isEmpty(info.getDepartment()) ? info.getDepartment() : info.getTeam();
            holder.sub.setText(sub);
            holder.sub.setVisibility(TextUtils.isEmpty(sub) ? View.GONE : View.VISIBLE);
            holder.check.setVisibility(isSingle() ? View.GONE : View.VISIBLE);
            holder.check.setChecked(checked.contains(user));
            holder.check.setEnabled(!disabled);
            holder.itemView.setAlpha(disabled ? 0.5f : 1f);
            UserInfoRenderTask.with(holder.itemView.getContext()).render(info, holder.avatar, false);
            holder.itemView.setOnClickListener(v -> onUserClick(info));
        }

        @Override
        public int getItemCount() {
            return shownUsers.size();
        }
    }

    private static class UserHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView sub;
        final CheckBox check;

        UserHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.select_user_avatar);
            name = itemView.findViewById(R.id.select_user_name);
            sub = itemView.findViewById(R.id.select_user_sub);
            check = itemView.findViewById(R.id.select_user_check);
            check.setClickable(false);
        }
    }
}
