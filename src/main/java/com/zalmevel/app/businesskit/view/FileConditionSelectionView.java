/*
 * A LinearLayout that inflates a secret-level row, loads the cached SecretConfigResult while it is
 * being constructed, and preselects one option. The user can change the option from a list dialog,
 * and callers read the choice with getCurrentSelectedSecretConfig. Preselection takes the first id
 * from the comma-separated Constants.defaultSecretLevel that exists among the option ids. If none
 * matches, it takes the option with the smallest numeric id. Without usable cached data the list
 * stays empty, the content text is never set, taps on the row do nothing and the getter returns
 * null.
 */
package com.zalmevel.app.businesskit.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.imlib.callback.result.SecretConfigResult;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.NumberUtil;
import com.zalmevel.app.util.cache.CacheAPI;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.language.LanguageUtil;

import java.util.ArrayList;
import java.util.List;

public class FileConditionSelectionView extends LinearLayout {

    private LinearLayout layout_secret;
    private TextView tv_secret_title;
    private TextView tv_secret_content;
    /**
     * Starts empty and is replaced only when the cached result has code 200 and non-null data;
     * getResourceOptionInfo may also replace it with null, which the checks below allow for.
     */
    private List<SecretConfigResult.SecretConfigData> secretConfigList = new ArrayList<>();
    private SecretConfigResult.SecretConfigData currentSelectedSecretConfig;


    public FileConditionSelectionView(Context context) {
        this(context, null);
    }

    public FileConditionSelectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FileConditionSelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_file_condition_selection, this, true);

        layout_secret = findViewById(R.id.layout_secret);
        tv_secret_title = findViewById(R.id.tv_secret_title);
        tv_secret_content = findViewById(R.id.tv_secret_content);

        tv_secret_title.setText(LanguageUtil.getTextFromId("270074","密级"));

        SecretConfigResult secretConfigResult = CacheAPI.getSyn(SecretConfigResult.class);
        if (secretConfigResult != null && secretConfigResult.getCode() == 200) {
            if (secretConfigResult.getData() != null) {
                secretConfigList = secretConfigResult.getData().getResourceOptionInfo();
            }
        }

        if (secretConfigList != null && secretConfigList.size() > 0) {
            // Returns an id that is known to exist in the list, so the loop below always finds a
            // matching entry when the result is non-empty.
            String secretLevelMatched = getDefaultSecretLevelMatched();
            if(!TextUtils.isEmpty(secretLevelMatched)) {
                for (int i = 0; i < secretConfigList.size(); i++) {
                    SecretConfigResult.SecretConfigData data = secretConfigList.get(i);
                    if(data != null) {
                        String id = data.getId();
                        if(secretLevelMatched.equals(id)) {
                            currentSelectedSecretConfig = data;
                            break;
                        }
                    }
                }
            } else {
                // For example, ids "3", "1", "2" select "1". Because the comparison is strict, the
                // first of several equal ids is kept, and null entries are skipped.
                Long minId = null;
                for (SecretConfigResult.SecretConfigData data : secretConfigList) {
                    if (data != null) {
                        long id = NumberUtil.parseLong(data.getId());
                        if (minId == null || (id < minId)) {
                            currentSelectedSecretConfig = data;
                            minId = id;
                        }
                    }
                }
            }

            tv_secret_content.setText(currentSelectedSecretConfig.getContent());
        }


        layout_secret.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (secretConfigList == null || secretConfigList.size() == 0) {
                    return;
                }

                // Labels are added in list order, so the position the dialog returns indexes the
                // same entry in secretConfigList.
                ArrayList<String> secretList = new ArrayList<>();
                for (int i = 0; i < secretConfigList.size(); i++) {
                    secretList.add(secretConfigList.get(i).getContent());
                }

                // No confirm button is shown, so tapping an item replaces both the stored
                // selection and the displayed text at once.
                new EMobileDialog(context, 8).setListData(secretList)
                        .setListItemSize(16)
                        .setListItemGravity(Gravity.CENTER)
                        .showConfirmButton(false)
                        .setOnClickItemListener((position, content) -> {
                            currentSelectedSecretConfig = secretConfigList.get(position);
                            tv_secret_content.setText(currentSelectedSecretConfig.getContent());
                        })
                        .show();
            }
        });
    }

    /**
     * Collects the non-empty option ids, then walks defaultSecretLevel split on commas in order
     * and returns the first entry found among them. For example, "5,2" with ids {1,2,3} returns
     * "2". No match, an empty setting or any exception gives null.
     */
    private String getDefaultSecretLevelMatched() {
        try {
            List<String> secretConfigId = new ArrayList<>();
            if(secretConfigList != null && !secretConfigList.isEmpty()) {
                secretConfigList.forEach(e -> {
                    if(e != null && !TextUtils.isEmpty(e.getId())) {
                        secretConfigId.add(e.getId());
                    }
                });
            }
            if(!TextUtils.isEmpty(Constants.defaultSecretLevel)) {
                String[] split = Constants.defaultSecretLevel.split(",");
                if(split.length > 0) {
                    for (int i = 0; i < split.length; i++) {
                        String level = split[i];
                        if(!TextUtils.isEmpty(level) && secretConfigId.contains(level)) {
                            return level;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Null until a preselection succeeds or the user picks an item.
     */
    public SecretConfigResult.SecretConfigData getCurrentSelectedSecretConfig() {
        return currentSelectedSecretConfig;
    }

}
