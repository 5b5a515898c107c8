/*
 * Lays out book covers in a fixed-width grid that does not stretch, and paints a tiled shelf
 * bitmap behind them. Each constructor runs initialise and then decodes the shelf bitmap, so the
 * bitmap exists before the first draw. initialise sets the column width first. It then picks the
 * column count and horizontal spacing from the orientation read at construction time. dispatchDraw
 * tiles the bitmap from the top of the first visible child and then lets the grid draw its
 * children over it.
 */
package com.galvovex.dps.base.home.book.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridView;

import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;

public class BookShelfGridView extends GridView {

    /**
     * Decoded in every constructor; dispatchDraw reads its width and height with no null check.
     */
    private Bitmap background;
    /**
     * Column width returned by AndroidUtils.transform(201). Both orientation methods read it, so
     * it is assigned before either of them runs.
     */
    private int mWidth;

    public BookShelfGridView(Context context) {
        super(context);
        initialise(context);
        background = BitmapFactory.decodeResource(getResources(), R.drawable.book_bookshelf_bookbar_bg);
    }

    public BookShelfGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise(context);
        background = BitmapFactory.decodeResource(getResources(), R.drawable.book_bookshelf_bookbar_bg);
    }

    public BookShelfGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialise(context);
        background = BitmapFactory.decodeResource(getResources(), R.drawable.book_bookshelf_bookbar_bg);
    }

    private void initialise(Context context) {
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        setLayoutParams(lp);
        setCacheColorHint(Color.parseColor("#00000000"));
        mWidth = AndroidUtils.transform(201);
        setColumnWidth(mWidth); // 设置占的宽度
        // AUTO_FIT is only a starting value; the orientation branch below replaces it with an
        // explicit count.
        setNumColumns(GridView.AUTO_FIT);
        setGravity(Gravity.CENTER);
        setSelector(context.getResources().getDrawable(R.color.transparent));

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            initLandScreenView();
        } else {
            initPortScreenView();
        }
        // NO_STRETCH keeps every column exactly mWidth wide, so only the computed horizontal
        // spacing absorbs the leftover width.
        setStretchMode(GridView.NO_STRETCH);
        setVerticalScrollBarEnabled(false);
    }

    protected void initLandScreenView() {
        int startPadding = AndroidUtils.transform(55);
        AndroidUtils.transform(-1);
        int gap = 40;
        int numberOfColumns = 5;
        int screenWidth = AndroidUtils.getScreenWidthAndHeight(getContext())[0];

        // 列数从5开始递减，直到剩余空间大于间隙
        while (screenWidth - startPadding * 2 - mWidth * numberOfColumns <= gap) {
            numberOfColumns--;
        }
        setNumColumns(numberOfColumns);

        // Leftover width is shared among the gaps between columns, and the divisor is clamped to 1
        // when there is a single column. For example, a 1280-pixel screen with 55 padding and
        // 201-pixel columns keeps 5 columns (1280 - 110 - 1005 = 165, more than 40) and gets 165 /
        // 4 = 41 pixels of spacing.
        int diff = (screenWidth - startPadding * 2 - mWidth * numberOfColumns)
                / Math.max(numberOfColumns - 1, 1);
        setPadding(startPadding, 0, startPadding, 0);
        setHorizontalSpacing(diff);
        invalidate();
    }

    protected void initPortScreenView() {
        int startPadding = AndroidUtils.transform(50);
        AndroidUtils.transform(-1);
        int gap = 40;
        int numberOfColumns = 4;
        int screenWidth = AndroidUtils.getScreenWidthAndHeight(getContext())[0];

        // 列数从4开始递减，直到剩余空间大于间隙
        while (screenWidth - startPadding * 2 - mWidth * numberOfColumns <= gap) {
            numberOfColumns--;
        }
        setNumColumns(numberOfColumns);

        // For example, at 800 pixels wide with 50 padding and 201-pixel columns, 4 columns leave
        // -104, which is not more than 40, so the count drops to 3. That leaves 97 pixels, and 97
        // / 2 = 48 pixels of spacing.
        int diff = (screenWidth - startPadding * 2 - mWidth * numberOfColumns)
                / Math.max(numberOfColumns - 1, 1);
        setPadding(startPadding, 0, startPadding, 0);
        setHorizontalSpacing(diff);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // 背景起始位置和BookShelf顶部一致
        int top = 0;
        int count = getChildCount();
        if (count > 0) {
            // Anchoring to the first visible child makes the tiles scroll with the rows. When a
            // row is partly scrolled off, this top is negative and tiling starts above the visible
            // area.
            top = getChildAt(0).getTop();
        }
        // 书架背景合成的宽度
        int bgwidth = background.getWidth() - 1; // 减一解决背景连接处图片拼接的裂缝
        // 书架背景合成的高度
        int bgheight = background.getHeight();
        // 控件宽度和高度
        int vwidth = getWidth();
        int vheight = getHeight();

        // 先绘制初始值到屏幕高度的背景，控件高度决定了绘制背景的次数
        for (int y = top; y < vheight; y += bgheight) {
            for (int x = 0; x < vwidth; x += bgwidth) {
                canvas.drawBitmap(background, x, y, null);
            }
        }

        // Children are drawn after the tiles, so the covers sit on top of the shelf.
        super.dispatchDraw(canvas);
    }
}
