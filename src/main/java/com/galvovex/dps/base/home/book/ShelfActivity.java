/*
 * Hosts the bookshelf screen, which switches between a local shelf and a cloud shelf that share
 * one top shelf bar. A VIEW intent whose path ends in .dpub is sent either to the login screen or,
 * when logged in, into a shelf import that decompresses the file; any other launch builds the
 * shelf directly. Selecting a shelf points the bar's click listener and callback at it, and links
 * its data updates to the other shelf. The shown-shelf flag decides which shelf gets resume,
 * pause, orientation and destroy calls, and the hidden shelf is paused at the moment of switching.
 */
package com.galvovex.dps.base.home.book;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.activity.AbsActivity;
import com.galvovex.dps.base.home.book.view.CloudShelf;
import com.galvovex.dps.base.home.book.view.LocalShelf;
import com.galvovex.dps.base.home.book.view.ShelfbarView;
import com.galvovex.dps.base.login.LoginActivity;
import com.galvovex.dps.founderclass.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShelfActivity extends AbsActivity {
    private static final String TAG = "ShelfActivity";
    private LocalShelf mLocalShelf;
    private CloudShelf mCloudShelf;
    private ShelfbarView mShelfbarView;
    private ImageView mImgLocal;
    private ImageView mImgCloud;

    /**
     * Starts true and is set only by the click listener; it picks which shelf the lifecycle
     * methods below forward to.
     */
    private boolean mIsShowingLocalShelf = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A VIEW intent with data goes to the import path, which either builds the layout itself
        // or leaves for login. Otherwise the layout is built and the local button is clicked in
        // code, so the listener's local branch does the wiring.
        if (intent != null && intent.getData() != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            importExternalDpub(getIntent());
        } else {
            setContentView(R.layout.shelf_activity);
            initViews();
            mImgLocal.performClick();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void importExternalDpub(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            String path = uri.getPath();
            // Matches paths ending in exactly the lowercase suffix .dpub: /sdcard/a.dpub matches,
            // while /sdcard/a.DPUB and /sdcard/a.dpub.zip do not.
            Pattern p = Pattern.compile(".*(\\.dpub)$");
            Matcher m = p.matcher(path);
            Boolean b = m.matches();
            if (b) {
                Log.i(TAG, "URI = " + uri.toString() + ",Path=" + path + ", Authority=" + uri.getAuthority() + ", Host=" + uri.getHost());
                // When not logged in, the path goes to the login screen under the extra key
                // ExternalDpub and this activity finishes. On that path initViews never runs, so
                // the shelf fields stay null.
                if (DPSApplication.mStatus == DPSApplication.APP_STATUS_NOT_LANDED) {
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    loginIntent.putExtra("ExternalDpub", path);
                    startActivity(loginIntent);
                    finish();
                }else if(DPSApplication.mStatus == DPSApplication.APP_STATUS_LANDED){
                    setContentView(R.layout.shelf_activity);
                    initViews();
                    mImgLocal.performClick();

                        // mShelfbarView only exists after initViews, and the import's "done"
                        // message refreshes the shelf's current page, so it starts once the
                        // shelf's pager has laid out.
                        final ArrayList<String> list = new ArrayList<String>();
                        list.add(path);
                        findViewById(R.id.viewpager_shelf).post(new Runnable() {
                            @Override
                            public void run() {
                                mShelfbarView.startDeCompress(list, false);
                            }
                        });
                }
            } else {
                // A path without the .dpub suffix shows a short toast saying the file can't be
                // opened, then closes the activity without building any view.
                Toast.makeText(this, "该文件无法打开。", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Creates the shelf bar and both shelves and binds each to its part of shelf_activity, so
     * setContentView with that layout must come first; the click listener uses all of these
     * objects.
     */
    private void initViews() {
        Log.i("AAAA","initViews()");
        mImgLocal = (ImageView) findViewById(R.id.img_shelf_local);
        mImgCloud = (ImageView) findViewById(R.id.img_shelf_cloud);
        mImgCloud.setOnClickListener(mVClickListener);
        mImgLocal.setOnClickListener(mVClickListener);
        mShelfbarView = new ShelfbarView(this);
        mShelfbarView.bindView(findViewById(R.id.layout_shelf_top));

        mLocalShelf = new LocalShelf(this);
        mLocalShelf.bindView(findViewById(R.id.layout_shelf_local));
        mCloudShelf = new CloudShelf(this);
        mCloudShelf.bindView(findViewById(R.id.layout_shelf_cloud));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null checks cover the login-redirect path, where the activity finishes before
        // initViews creates the shelves.
        if (mIsShowingLocalShelf) {
            if (mLocalShelf != null) {
                mLocalShelf.onResume();
            }
        } else {
            if (mCloudShelf != null) {
                mCloudShelf.onResume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mIsShowingLocalShelf) {
            if (mLocalShelf != null) {
                mLocalShelf.onPause();
            }
        } else {
            if (mCloudShelf != null) {
                mCloudShelf.onPause();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mIsShowingLocalShelf) {
            if (mLocalShelf != null) {
                mLocalShelf.onDirectionChanged(newConfig.orientation);
            }
        } else {
            if (mCloudShelf != null) {
                mCloudShelf.onDirectionChanged(newConfig.orientation);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the shown shelf is destroyed here, while the shelf bar is destroyed in either case.
        if (mIsShowingLocalShelf) {
            if (mLocalShelf != null) {
                mLocalShelf.onDestory();
            }
        } else {
            if (mCloudShelf != null) {
                mCloudShelf.onDestory();
            }
        }
        if (mShelfbarView != null) {
            mShelfbarView.onDestory();
        }
    }

    /**
     * 点击事件
     */
    View.OnClickListener mVClickListener = new View.OnClickListener() {

        // Both branches run the same steps, mirrored: set the flag and the bar mode, swap the
        // button states and visibility, and pause the hidden shelf. The shown shelf then becomes
        // the bar's click listener and callback target, its updates are linked to the other shelf,
        // and it is resumed with the current orientation.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.img_shelf_local:
                // 设置显示模式为本地模式，如果是false，显示的是云端书架
                mIsShowingLocalShelf = true;
                mShelfbarView.setLocalShelf(mIsShowingLocalShelf);
                changeBookTag(mIsShowingLocalShelf);
                mLocalShelf.getView().setVisibility(View.VISIBLE);
                mCloudShelf.getView().setVisibility(View.INVISIBLE);
                mCloudShelf.onPause();
                mLocalShelf.forbidInput();
                // 设置状态栏点击事件
                mShelfbarView.setOnShelfBarClickListener(mLocalShelf);
                mLocalShelf.addShelfBarCallback(mShelfbarView);
                // Local-shelf data updates go to the cloud shelf through IUpdateDataListener; the
                // cloud branch wires the reverse direction.
                mLocalShelf.setOnUpdateDataListener(mCloudShelf);
                mLocalShelf.onResume();
                mLocalShelf.onDirectionChanged(getResources().getConfiguration().orientation);
                break;
            case R.id.img_shelf_cloud:
                mIsShowingLocalShelf = false;
                mShelfbarView.setLocalShelf(mIsShowingLocalShelf);
                changeBookTag(mIsShowingLocalShelf);
                mLocalShelf.getView().setVisibility(View.INVISIBLE);
                mLocalShelf.onPause();
                mCloudShelf.getView().setVisibility(View.VISIBLE);
                mCloudShelf.forbidInput();
                // 设置状态栏点击事件
                mShelfbarView.setOnShelfBarClickListener(mCloudShelf);
                mCloudShelf.addShelfBarCallback(mShelfbarView);
                // Only the cloud branch calls setDefaultDiscipline, and it does so before
                // onResume.
                mCloudShelf.setDefaultDiscipline();
                mCloudShelf.setOnUpdateDataListener(mLocalShelf);
                mCloudShelf.onResume();
                mCloudShelf.onDirectionChanged(getResources().getConfiguration().orientation);
                break;
            default:
                break;
            }
        }
    };

    /**
     * 改变书架标记对应功能，如果当前是本地书架，则disable本地按钮，否则disable云端按钮
     * 
     * @param isShowingLocalStore
     */
    protected void changeBookTag(boolean isShowingLocalStore) {
        // Called from both click branches before the views swap, so the disabled button can't
        // trigger the branch that is already showing again.
        mImgCloud.setEnabled(isShowingLocalStore);
        mImgLocal.setEnabled(!isShowingLocalStore);
    }
}
