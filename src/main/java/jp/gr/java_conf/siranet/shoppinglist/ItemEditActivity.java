/*
 * Builds the add or edit form from the launching intent's extras. It fills the fields from the
 * given item, or from a blank default, then waits for save. The name box suggests the itemnames
 * array and the spinner lists the units array, both taken only from the intent. Save checks the
 * name and packs a new ItemData built from the fields plus the values that carry over. It also
 * loads a banner whose unit id depends on the developer flag.
 */
package jp.gr.java_conf.siranet.shoppinglist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Arrays;

import common.BaseActivity;

/**
 * Adds or edits one item. Save returns RESULT_OK with "itemdata", and "position" and "developer"
 * as they were received; back returns nothing.
 */
public class ItemEditActivity extends BaseActivity {
    /**
     * It picks the banner's unit id through AdUtils and is sent back with the result.
     */
    private boolean developerMode;
    // 編集する行。追加のときは-1
    private int position;
    private ItemData itemData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A style resource id, set before super.onCreate as in WebViewActivity.
        Intent intent = getIntent();
        // With no colorTheme extra the screen uses ColorTheme1. The value is a style resource id,
        // so the editor takes the same colours as the screen that opened it.
        setTheme(intent.getIntExtra("colorTheme", R.style.ColorTheme1));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_edit);

        developerMode = intent.getBooleanExtra("developer", false);
        // It is returned unchanged in the result, so the caller can match the reply to the row it
        // opened.
        position = intent.getIntExtra("position", -1);
        itemData = (ItemData) intent.getSerializableExtra("itemdata");
        if (null == itemData) {
            // 新しい商品
            itemData = new ItemData("", "", 1, -1, -1, "", false);
        }
        // The units extra is required: the ArrayAdapter and Arrays.asList below both need a real
        // array.
        String units[] = intent.getStringArrayExtra("units");

        // 商品名は入力するか、これまでの商品名から選ぶ
        final AutoCompleteTextView nameEdit = findViewById(R.id.nameEdit);
        nameEdit.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line,
                intent.getStringArrayExtra("itemnames")));
        nameEdit.setText(itemData.getName());

        final Spinner unitSpinner = findViewById(R.id.unitSpinner);
        ArrayAdapter<String> unitAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, units);
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpinner.setAdapter(unitAdapter);
        // indexOf gives -1 for a unit that isn't in the list, such as the empty unit of a new
        // item, and max turns that into 0. So a new item starts on the first unit.
        unitSpinner.setSelection(Math.max(0, Arrays.asList(units).indexOf(itemData.getUnit())));

        final EditText countEdit = findViewById(R.id.countEdit);
        countEdit.setText(String.valueOf(itemData.getCount()));
        final EditText memoEdit = findViewById(R.id.memoEdit);
        memoEdit.setText(itemData.getMemo());

        Button saveBtn = findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only the name is trimmed. A blank name puts an error on the field and leaves the
                // screen open with no result.
                String name = nameEdit.getText().toString().trim();
                if (name.isEmpty()) {
                    nameEdit.setError(getString(R.string.error_name));
                    return;
                }
                String count = countEdit.getText().toString();
                Intent result = new Intent();
                // An empty count box saves 0. value1, value2 and the done flag come from the
                // received item, and the unit is whatever the spinner shows.
                result.putExtra("itemdata", new ItemData(name, (String) unitSpinner.getSelectedItem(),
                        count.isEmpty() ? 0 : Integer.parseInt(count),
                        itemData.getValue1(), itemData.getValue2(),
                        memoEdit.getText().toString(), itemData.getIsDone()));
                result.putExtra("position", position);
                result.putExtra("developer", developerMode);
                // The result must be set before finish so the caller receives it. Back skips this
                // step, and the caller then gets RESULT_CANCELED.
                setResult(RESULT_OK, result);
                finish();
            }
        });

        // AdMob
        loadBannerAd(this,
                AdUtils.getAdUnitId(this, R.string.banner_id, developerMode),
                AdUtils.getAdSize(this));
    }
}
