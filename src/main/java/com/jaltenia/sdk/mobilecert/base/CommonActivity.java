package com.jaltenia.sdk.mobilecert.base;

import android.os.Bundle;
import android.view.View;

import com.jaltenia.sdk.mobilecert.R;
import com.jaltenia.sdk.mobilecert.ui.widget.CertHeaderView;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Base of the certificate screens. It gives every screen the title bar ({@link #headerView}),
 * a loading overlay ({@link #setLoading}) and, when the subclass names them as type arguments, a
 * presenter of type {@code P} created with the no-argument constructor and attached to the screen
 * as its view {@code V}.
 * <p>
 * After the layouts are inflated the hooks run in this order: extras ({@link #setupExtras},
 * {@link #loadExtras}, {@link #initExtra}), views ({@link #bindViews}, {@link #findViews}),
 * {@link #initData}, then listeners ({@link #bindListeners}, {@link #initListener}).
 */
public abstract class CommonActivity<V, P extends CommonActivity.Presenter<V>> extends BaseActivity {

    /**
     * A presenter bound to a screen.
     */
    public interface Presenter<V> {
        void attachView(V view);

        void detachView();
    }

    public CertHeaderView headerView;
    public P presenter;
    private View loadingView;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headerView = findViewById(R.id.cert_header_view);
        if (headerView != null) {
            headerView.setOnBackClickListener(this::onBackClick);
        }
        loadingView = findViewById(R.id.rel_loading);
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView((V) this);
        }
        setupExtras();
        loadExtras();
        initExtra();
        bindViews();
        findViews();
        initData();
        bindListeners();
        initListener();
    }

    @SuppressWarnings("unchecked")
    private P createPresenter() {
        Type type = getClass().getGenericSuperclass();
        while (type instanceof Class && type != CommonActivity.class) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        if (!(type instanceof ParameterizedType)) {
            return null;
        }
        Type[] args = ((ParameterizedType) type).getActualTypeArguments();
        if (args.length < 2 || !(args[1] instanceof Class)) {
            return null;
        }
        try {
            return (P) ((Class<?>) args[1]).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create presenter " + args[1], e);
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    /**
     * The title bar, shown above the content when the header style is 0.
     */
    @Override
    public int getBodyLayoutId() {
        return R.layout.qys_cert_header;
    }

    @Override
    public int getHeaderLayoutId() {
        int style = getHeaderStyle();
        return style != 0 ? style : getHeaderType();
    }

    @Override
    public int getContentLayoutId() {
        int id = getLayoutId();
        return id > 0 ? id : getLayoutResId();
    }

    /** Header style: 0 for the standard title bar, a layout id for a custom header, -1 for none. */
    public int getHeaderStyle() {
        return 0;
    }

    /** Same as {@link #getHeaderStyle()}. */
    public int getHeaderType() {
        return 0;
    }

    public int getLayoutId() {
        return -1;
    }

    public int getLayoutResId() {
        return -1;
    }

    public void setupExtras() {
    }

    public void loadExtras() {
    }

    public void initExtra() {
    }

    public void bindViews() {
    }

    public void findViews() {
    }

    public void initData() {
    }

    public void bindListeners() {
    }

    public void initListener() {
    }

    public void setTitleText(String title) {
        if (headerView != null) {
            headerView.setHeaderTitle(title);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        setTitleText(title == null ? null : title.toString());
    }

    /**
     * Shows or hides the loading overlay ({@code rel_loading} in the content layout).
     */
    public void setLoading(boolean loading) {
        if (loadingView == null) {
            loadingView = findViewById(R.id.rel_loading);
        }
        if (loadingView != null) {
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    public void onBackClick(View v) {
        finish();
    }
}
