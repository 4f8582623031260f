/*
 * Runs the shopping-list screen: a RecyclerView of items backed by ItemAdapter, with theme, item
 * list, item names, units and developer flag kept in this activity's SharedPreferences. onCreate
 * reads the stored theme before super.onCreate, then either seeds sample data on first launch or
 * decodes the saved JSON lists with Gson. Adding or editing an item opens ItemEditActivity with
 * request code 1, and onActivityResult writes the returned item back into the adapter. onPause
 * serializes the adapter's lists back to preferences. Ads start on a background HandlerThread, and
 * the banner is then loaded on the main thread through mainHandler.
 */
package jp.gr.java_conf.siranet.shoppinglist;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import common.BaseActivity;
import common.ItemAdapter;

public class MainActivity extends BaseActivity {
    // アイテムデータリスト
    private RecyclerView recyclerView;
    /**
     * Kept so results from the edit screen can scroll the list back to the top.
     */
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Holds the live lists; onPause reads items, names and units from it to persist them.
     */
    private ItemAdapter adapter;
    private DividerItemDecoration itemDecoration;

    // テーマリソースID
    private int themeResId;
    // バージョンコード
    private int versionCode;
    // 開発者モード
    private boolean developerMode;

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper; it carries the banner load back onto the UI thread.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Background looper that runs only initAdsTask; started in onCreate and quit in onDestroy.
     */
    private HandlerThread handlerThread;
    private Handler handler;

    // SharedPreferences
    private SharedPreferences preferences;
    // ArrayList<商品情報>とSharedPreferenceの<String>型を相互変換するためのGSONライブラリ
    private Gson gson = new Gson();

    /**
     * Runs on handlerThread: starts the Mobile Ads SDK there, then queues loadBannerTask on the
     * main thread right after initialize returns, not from the empty completion callback.
     */
    final Runnable initAdsTask = new Runnable() {
        @Override
        public void run() {
            MobileAds.initialize(MainActivity.this,
                    new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                        }
                    });
            mainHandler.post(loadBannerTask);
        }
    };

    /**
     * Executed on the main thread via mainHandler; sizes the banner to the screen width in dp and
     * hands it to the inherited loadBannerAd.
     */
    final Runnable loadBannerTask = new Runnable() {
        @Override
        public void run() {
            // AdMob
            // 広告サイズを決定する
            AdSize adSize = AdUtils.getAdSize(MainActivity.this);
            // バナー広告を読み込む
            loadBannerAd(MainActivity.this,
                    AdUtils.getAdUnitId(MainActivity.this, R.string.banner_id, developerMode),
                    adSize);
        }
    };

    /**
     * Maps the stored theme number to a style and caches it in themeResId, which later intents
     * pass on. A missing key reads as 1, and any value outside 2 to 8 also falls to ColorTheme1:
     * e.g. 5 gives ColorTheme5, while 0 or 9 give ColorTheme1.
     */
    public int resolveThemeResId() {
        int colorType = preferences.getInt("colorTheme", 1);
        switch (colorType) {
            case 2:
                themeResId = R.style.ColorTheme2;
                break;

            case 3:
                themeResId = R.style.ColorTheme3;
                break;

            case 4:
                themeResId = R.style.ColorTheme4;
                break;

            case 5:
                themeResId = R.style.ColorTheme5;
                break;

            case 6:
                themeResId = R.style.ColorTheme6;
                break;

            case 7:
                themeResId = R.style.ColorTheme7;
                break;

            case 8:
                themeResId = R.style.ColorTheme8;
                break;

            default:
                themeResId = R.style.ColorTheme1;
                break;
        }
        return themeResId;
    }

    // 配色の種別を保存する
    public void saveColorTheme(int colorType) {
        // Writes only the number (1 to 8); the style is resolved from it in the next onCreate.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("colorTheme", colorType);
        // apply writes asynchronously, so the restart that follows can proceed without waiting on
        // disk.
        editor.apply();
    }

    // 配色選択ダイアログを表示する
    public void showThemeDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // No parent is passed because the dialog attaches the view itself through setView.
        View inputView = inflater.inflate(R.layout.dialog_theme, null);
        new AlertDialog.Builder(this)
                .setView(inputView)
                .setNegativeButton(R.string.btn_back, null)
                .show();

        // Each of the eight buttons saves its number and then starts a fresh MainActivity and
        // finishes this one, because the theme is only applied in onCreate before super.onCreate
        // and cannot change on a live activity.
        Button color1Btn = inputView.findViewById(R.id.color1Btn);
        color1Btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveColorTheme(1);
                startActivity(new Intent(MainActivity.this, MainActivity.class));
                finish();
            }
        });

        Button color2Btn = inputView.findViewById(R.id.color2Btn);
        color2Btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveColorTheme(2);
                startActivity(new Intent(MainActivity.this, MainActivity.class));
                finish();
            }
        });

        Button color3Btn = inputView.findViewById(R.id.color3Btn);
        color3Btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveColorTheme(3);
                startActivity(new Intent(MainActivity.this, MainActivity.class));
                finish();
            }
        });

        Button color4Btn = inputView.findViewById(R.id.color4Btn);
        color4Btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveColorTheme(4);
                startActivity(new Intent(MainActivity.this, MainActivity.class));
                finish();
            }
        });

        Button color5Btn = inputView.findViewById(R.id.color5Btn);
        color5Btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveColorTheme(5);
                startActivity(new Intent(MainActivity.this, MainActivity.class));
                finish();
            }
        });

        Button color6Btn = inputView.findViewById(R.id.color6Btn);
        color6Btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveColorTheme(6);
                startActivity(new Intent(MainActivity.this, MainActivity.class));
                finish();
            }
        });

        Button color7Btn = inputView.findViewById(R.id.color7Btn);
        color7Btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveColorTheme(7);
                startActivity(new Intent(MainActivity.this, MainActivity.class));
                finish();
            }
        });

        Button color8Btn = inputView.findViewById(R.id.color8Btn);
        color8Btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveColorTheme(8);
                startActivity(new Intent(MainActivity.this, MainActivity.class));
                finish();
            }
        });
    }

    /**
     * Passes the resolved style ID rather than the 1 to 8 number, because WebViewActivity hands it
     * straight to setTheme.
     */
    public void openManual() {
        Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
        intent.putExtra("url", "file:///android_asset/manual.html");
        intent.putExtra("developer", developerMode);
        intent.putExtra("colorTheme", themeResId);
        startActivity(intent);
    }

    // 商品編集画面(ItemEditActivity)から商品データを受け取る
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both launch paths use request code 1; a cancelled edit leaves the list untouched. On
        // RESULT_OK the data intent is read without a null check.
        if (requestCode != 1 || resultCode != RESULT_OK) {
            return;
        }
        // The add button sends no "position" extra, so -1 selects the add branch, while the edit
        // path sends the row index to replace.
        int position = data.getIntExtra("position", -1);
        // The edit screen can change the developer flag; the new value is persisted in the next
        // onPause.
        developerMode = data.getBooleanExtra("developer", false);
        ItemAdapter adapter = (ItemAdapter) recyclerView.getAdapter();
        if (position != -1) {
            // 商品データを変更する
            adapter.updateItem(position, (ItemData) data.getSerializableExtra("itemdata"));
            // Jumps to the top after the update regardless of which row changed.
            layoutManager.scrollToPosition(0);
        } else {
            // 商品データを追加する
            adapter.addItem((ItemData) data.getSerializableExtra("itemdata"));
            layoutManager.scrollToPosition(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.log("MainActivity onCreate");

        // Activity-private preferences; they must be opened first because the theme lookup just
        // below reads them.
        preferences = getPreferences(MODE_PRIVATE);

        // 配色を設定する
        setTheme(resolveThemeResId());

        // setTheme has to run before super.onCreate and setContentView, or the views inflate with
        // the default theme.
        super.onCreate(savedInstanceState);

        // Saved under "versioncode" in onPause; the absence of that key (-1) is what marks a first
        // launch below.
        versionCode = getVersionCode(this);

        ArrayList<ItemData> itemDataArrayList;
        // Filled in by one branch or the other; both leave them non-null before they reach the
        // adapter.
        ArrayList<String> itemNameArrayList = null;
        ArrayList<String> unitArrayList = null;

        // バージョンコードを取得する
        int savedVerCode = preferences.getInt("versioncode", -1);

        // 開発者モードを取得する
        developerMode = preferences.getBoolean("developer", false);

        // 初回アクセス
        if (-1 == savedVerCode) {
            // サンプルデータをセットする
            itemDataArrayList = new ArrayList<ItemData>() {{
                // Sample rows shown only on first launch; they are saved like user data in the
                // first onPause.
                add(new ItemData("にんじん", "本", 3, 1, 1,
                        "スーパー○○で毎週水曜日特売", false));
                add(new ItemData("じゃがいも", "個", 6, 2, 2,
                        "", false));
                add(new ItemData("たまねぎ", "個", 5, 1, 1,
                        "", true));
                add(new ItemData("豚肉", "ｇ", 300, -1, -1,
                        "", true));
            }};
            // No remembered item names exist yet on first launch.
            itemNameArrayList = new ArrayList<>();
            // Default unit choices offered on first launch, and stored with the other lists from
            // then on.
            unitArrayList = new ArrayList<String>() {{
                add(new String("個"));
                add(new String("本"));
                add(new String("箱"));
                add(new String("ｇ"));
                add(new String("枚"));
                add(new String("尾"));
                add(new String("瓶"));
            }};
        } else {
            // アイテムデータリストを取得する
            String itemDataArrayListString = preferences.getString("itemdatalist", "");
            itemDataArrayList = gson.fromJson(itemDataArrayListString, new TypeToken<ArrayList<ItemData>>() {
            }.getType());
            // The default for a missing key is an empty string, for which Gson returns null, so an
            // empty list is used instead.
            if (null == itemDataArrayList) {
                itemDataArrayList = new ArrayList<>();
            }
            // 過去のデータでis_doneがnullの場合を考慮
            for (int i = 0, end = itemDataArrayList.size(); i < end; i++) {
                // Gives every loaded item a definite done state before the adapter reads it.
                if (null == itemDataArrayList.get(i).getIsDone()) {
                    itemDataArrayList.get(i).setIsDone(false);
                }
            }

            // 商品名リストを取得する
            String itemNameArrayListString = preferences.getString("itemnames", "");
            itemNameArrayList = gson.fromJson(itemNameArrayListString, new TypeToken<ArrayList<String>>() {
            }.getType());
            // Same empty-string and null handling as the item list.
            if (null == itemNameArrayList) {
                itemNameArrayList = new ArrayList<>();
            }

            // 単位リストを取得する
            String unitArrayListString = preferences.getString("units", "");
            unitArrayList = gson.fromJson(unitArrayListString, new TypeToken<ArrayList<String>>() {
            }.getType());
            // Same empty-string and null handling as the item list.
            if (null == unitArrayList) {
                unitArrayList = new ArrayList<>();
            }
        }

        // Inflated only after setTheme, so the chosen colors apply.
        setContentView(R.layout.activity_main);

        // A background looper is used only for ad initialization. A new one is started on every
        // onCreate, including the restart after a theme change, and quit in onDestroy.
        handlerThread = new HandlerThread("AdMob");
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        handler.post(initAdsTask);

        // リサイクルビュー
        recyclerView = findViewById(R.id.recycler_view);

        // 1列のリスト
        layoutManager = new LinearLayoutManager(this);
        // A single vertical column of rows.
        recyclerView.setLayoutManager(layoutManager);

        // アダプター
        adapter = new ItemAdapter(this, itemDataArrayList) {
            @Override
            protected void onItemClick(int position) {
                super.onItemClick(position);

                // After the base handling, the tapped row is redrawn.
                ItemAdapter adapter = (ItemAdapter)recyclerView.getAdapter();
                adapter.refreshItem(position);
            }

            @Override
            protected void onItemEdit(int position, ItemData itemData, String itemNames[], String units[]) {
                super.onItemEdit(position, itemData, itemNames, units);
                // アクティビティ間のデータ送受信
                // 商品編集画面(ItemEditActivity)に移動する
                Intent intent = new Intent(MainActivity.this, ItemEditActivity.class);
                // The position and item go to the edit screen so the result can update the same
                // row; names and units go as arrays for its input choices.
                intent.putExtra("position", position);
                intent.putExtra("itemdata", itemData);
                intent.putExtra("itemnames", itemNames);
                intent.putExtra("units", units);
                intent.putExtra("developer", developerMode);
                intent.putExtra("colorTheme", themeResId);
                // Request code 1 is the only one onActivityResult accepts.
                startActivityForResult(intent, 1);
            }
        };
        // Names and units are set before the adapter is attached, so the first bind sees them.
        adapter.setItemNames(itemNameArrayList);
        adapter.setUnits(unitArrayList);
        recyclerView.setAdapter(adapter);

        // 区切り線追加
        itemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                new LinearLayoutManager(this).getOrientation());
        recyclerView.addItemDecoration(itemDecoration);

        // Dragging up or down reorders rows; swiping left or right toggles done.
        ItemTouchHelper helper = new ItemTouchHelper(
                new ItemTouchHelper.SimpleCallback(
                        // 上下へのドラッグによる並べ替えを有効にする
                        ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                        // 左右へのスワイプを有効にする
                        ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                        // Absolute position, so the index matches the adapter's item list.
                        int pos = viewHolder.getAbsoluteAdapterPosition();
                        ItemAdapter adapter = (ItemAdapter)recyclerView.getAdapter();
                        // Swipe toggles done and moves the row: an open item goes to the last
                        // index, a done item to index 0. With 4 items, swiping an open item at 1
                        // moves it to 3.
                        if (!adapter.isDone(pos)) {
                            adapter.setDone(pos, true);
                            // 一番下に移動
                            adapter.moveItem(pos, adapter.getItemCount() - 1);
                        } else {
                            adapter.setDone(pos, false);
                            // 一番上に移動
                            adapter.moveItem(pos, 0);
                        }
                    }

                    @Override
                    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                        // 同じ種類のViewHolder上のアイテム同士であれば動かす
                        // 種類が違う場合は動かさない
                        if (viewHolder.getItemViewType() != target.getItemViewType()) return false;

                        // Uses the activity field explicitly because the callback parameter has
                        // the same name.
                        ItemAdapter adapter = (ItemAdapter)MainActivity.this.recyclerView.getAdapter();
                        // Swaps one step at a time as the drag passes each row; returning true
                        // tells ItemTouchHelper the move took place.
                        adapter.swapItems(viewHolder.getAbsoluteAdapterPosition(), target.getAbsoluteAdapterPosition());
                        return true;
                    }
                }
        );

        // Gestures work only once the helper is attached.
        helper.attachToRecyclerView(recyclerView);

        // 商品追加ボタン
        Button listAddBtn = findViewById(R.id.listAddBtn);
        // Opens the edit screen with no position or item, so its result is added as a new row.
        listAddBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // アクティビティ間のデータ送受信
                // 商品編集画面(ItemEditActivity)に移動する
                Intent intent = new Intent(MainActivity.this, ItemEditActivity.class);
                // The lists are copied into arrays for the intent extras, matching the array
                // parameters of the edit path.
                String itemNames[] = new String[adapter.getItemNames().size()];
                adapter.getItemNames().toArray(itemNames);
                intent.putExtra("itemnames", itemNames);
                String units[] = new String[adapter.getUnits().size()];
                adapter.getUnits().toArray(units);
                intent.putExtra("units", units);
                intent.putExtra("developer", developerMode);
                intent.putExtra("colorTheme", themeResId);
                startActivityForResult(intent, 1);
            }
        });

        // 初回アクセス
        if (-1 == savedVerCode) {
            // ユーザマニュアルダイアログメッセージを表示する
            ((TextView) new AlertDialog.Builder(this, R.style.CustomDialogStyle)
                    .setNegativeButton(R.string.btn_back, null)
                    .setMessage(R.string.manual)
                    .show()
                    .findViewById(android.R.id.message))   // getWindow().findViewByIdではない！
                    // サイズ変更
                    .setTextSize(20);
        }

        // 配色選択ダイアログを表示する
        if (-1 == preferences.getInt("colorTheme", -1)) {
            // The default here is -1, unlike resolveThemeResId's 1, so the picker shows until a
            // theme has been saved; backing out without choosing shows it again on the next
            // onCreate.
            showThemeDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true; any other ID goes to the superclass.
        switch (item.getItemId()) {
            case R.id.action_colortheme:
                // 配色選択ダイアログを表示する
                showThemeDialog();
                return true;

            // 本アプリについて
            case R.id.action_about:
                // Inherited from BaseActivity.
                showAbout();
                return true;

            case R.id.action_privacy_policy:
                // Inherited from BaseActivity.
                showPrivacyPolicy();
                return true;

            case R.id.action_manual:
                // ユーザマニュアルを表示する
                openManual();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        DebugLog.log("MainActivity onPause");
        // Leaving the screen, including the restart after a theme change, is the only point where
        // the lists are saved.
        super.onPause();

        // All three lists are stored as JSON strings, the same form onCreate decodes with Gson.
        SharedPreferences.Editor editor = preferences.edit();

        // アイテムデータリストを保存する
        editor.putString("itemdatalist", gson.toJson(adapter.getItems()));

        // 商品名リストを保存する
        editor.putString("itemnames", gson.toJson(adapter.getItemNames()));

        // 単位リストを保存する
        editor.putString("units", gson.toJson(adapter.getUnits()));

        // バージョンコードを保存する
        editor.putInt("versioncode", versionCode);

        // 開発者モードを保存する
        editor.putBoolean("developer", developerMode);

        // One asynchronous commit for all five keys.
        editor.apply();
    }

    @Override
    protected void onDestroy() {
        // quitSafely lets already-queued tasks finish before the ad looper stops; it pairs with
        // the start in onCreate.
        handlerThread.quitSafely();
        super.onDestroy();
    }
}
