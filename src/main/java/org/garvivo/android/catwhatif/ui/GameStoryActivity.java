/*
 * Plays the story comic for the current stage and then hands over to the game start screen. Pages
 * fade in one after another over 2 s each, and the end of one fade starts the next. pageIndex and
 * chapterIndex are the shared position that both the animation callback and the tap handler read
 * and change. Each tap on the main layout does one of three things. It cuts short the fade of the
 * page being shown, or, once a chapter is fully shown, starts the next chapter after 300 ms. After
 * the last chapter it closes this screen and opens the start screen.
 */
package org.garvivo.android.catwhatif.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.garvivo.android.catwhatif.R;
import org.garvivo.android.catwhatif.common.AppUtils;
import org.garvivo.android.catwhatif.common.BackgroundRunner;

public class GameStoryActivity extends BaseActivity {

    /**
     * Comic page drawables indexed as [stage][chapter][page], with the stage taken from
     * getStage(). Every stage row here has exactly one chapter of 2 to 7 pages, and row 0 holds a
     * single empty chapter. A chapter must not have more than seven pages, the number of page
     * views.
     */
    private static final int[][][] pageImages =
            new int[][][] {
                    {
                            // dummy
                            {}
                    }, {
                    {
                            R.drawable.img_comic_01_01_01,
                            R.drawable.img_comic_01_01_02,
                            R.drawable.img_comic_01_01_03,
                    }
            }, {
                    {
                            R.drawable.img_comic_02_01_01,
                            R.drawable.img_comic_02_01_02,
                            R.drawable.img_comic_02_01_03,
                            R.drawable.img_comic_02_01_04,
                    }
            }, {
                    {
                            R.drawable.img_comic_03_01_01,
                            R.drawable.img_comic_03_01_02,
                            R.drawable.img_comic_03_01_03,
                            R.drawable.img_comic_03_01_04,
                    }
            }, {
                    {
                            R.drawable.img_comic_04_01_01,
                            R.drawable.img_comic_04_01_02,
                            R.drawable.img_comic_04_01_03,
                            R.drawable.img_comic_04_01_04,
                            R.drawable.img_comic_04_01_05,
                            R.drawable.img_comic_04_01_06,
                            R.drawable.img_comic_04_01_07,
                    }
            }, {
                    {
                            R.drawable.img_comic_05_01_01,
                            R.drawable.img_comic_05_01_02,
                            R.drawable.img_comic_05_01_03,
                            R.drawable.img_comic_05_01_04,
                    }
            }, {
                    {
                            R.drawable.img_comic_06_01_01,
                            R.drawable.img_comic_06_01_02,
                            R.drawable.img_comic_06_01_03,
                    }
            }, {
                    {
                            R.drawable.img_comic_07_01_01,
                            R.drawable.img_comic_07_01_02,
                            R.drawable.img_comic_07_01_03,
                            R.drawable.img_comic_07_01_04,
                    }
            }, {
                    {
                            R.drawable.img_comic_08_01_01,
                            R.drawable.img_comic_08_01_02,
                            R.drawable.img_comic_08_01_03,
                            R.drawable.img_comic_08_01_04,
                            R.drawable.img_comic_08_01_05,
                    }
            }, {
                    {
                            R.drawable.img_comic_09_01_01,
                            R.drawable.img_comic_09_01_02,
                            R.drawable.img_comic_09_01_03,
                            R.drawable.img_comic_09_01_04,
                            R.drawable.img_comic_09_01_05,
                    }
            }, {
                    {
                            R.drawable.img_comic_10_01_01,
                            R.drawable.img_comic_10_01_02,
                    }
            }, {
                    {
                            R.drawable.img_comic_11_01_01,
                            R.drawable.img_comic_11_01_02,
                            R.drawable.img_comic_11_01_03,
                            R.drawable.img_comic_11_01_04,
                    }
            }, {
                    {
                            R.drawable.img_comic_12_01_01,
                            R.drawable.img_comic_12_01_02,
                            R.drawable.img_comic_12_01_03,
                            R.drawable.img_comic_12_01_04,
                    }
            }, {
                    {
                            R.drawable.img_comic_13_01_01,
                            R.drawable.img_comic_13_01_02,
                            R.drawable.img_comic_13_01_03,
                            R.drawable.img_comic_13_01_04,
                            R.drawable.img_comic_13_01_05,
                            R.drawable.img_comic_13_01_06,
                            R.drawable.img_comic_13_01_07
                    }
            }, {
                    {
                            R.drawable.img_comic_14_01_01,
                            R.drawable.img_comic_14_01_02,
                            R.drawable.img_comic_14_01_03,
                            R.drawable.img_comic_14_01_04,
                    }
            }, {
                    {
                            R.drawable.img_comic_15_01_01,
                            R.drawable.img_comic_15_01_02,
                            R.drawable.img_comic_15_01_03,
                            R.drawable.img_comic_15_01_04,
                    }
            }, {
                    {
                            R.drawable.img_comic_16_01_01,
                            R.drawable.img_comic_16_01_02,
                    }
            }, {
                    {
                            R.drawable.img_comic_17_01_01,
                            R.drawable.img_comic_17_01_02,
                            R.drawable.img_comic_17_01_03,
                            R.drawable.img_comic_17_01_04,
                            R.drawable.img_comic_17_01_05,
                    }
            }, {
                    {
                            R.drawable.img_comic_18_01_01,
                            R.drawable.img_comic_18_01_02,
                            R.drawable.img_comic_18_01_03,
                            R.drawable.img_comic_18_01_04,
                            R.drawable.img_comic_18_01_05,
                            R.drawable.img_comic_18_01_06,
                    }
            }, {
                    {
                            R.drawable.img_comic_19_01_01,
                            R.drawable.img_comic_19_01_02,
                            R.drawable.img_comic_19_01_03,
                            R.drawable.img_comic_19_01_04,
                    }
            }, {
                    {
                            R.drawable.img_comic_20_01_01,
                            R.drawable.img_comic_20_01_02,
                            R.drawable.img_comic_20_01_03,
                            R.drawable.img_comic_20_01_04,
                    }
            }, {
                    {
                            R.drawable.img_comic_21_01_01,
                            R.drawable.img_comic_21_01_02,
                            R.drawable.img_comic_21_01_03,
                    }
            }, {
                    {
                            R.drawable.img_comic_22_01_01,
                            R.drawable.img_comic_22_01_02,
                            R.drawable.img_comic_22_01_03,
                            R.drawable.img_comic_22_01_04,
                    }
            },
            };

    /**
     * Ids of the seven page views; page n of a chapter is drawn in view n.
     */
    private static final int[] comicViewIds =
            new int[] {
                    R.id.ImageComic01,
                    R.id.ImageComic02,
                    R.id.ImageComic03,
                    R.id.ImageComic04,
                    R.id.ImageComic05,
                    R.id.ImageComic06,
                    R.id.ImageComic07,
            };

    /**
     * One view per page slot, bound and sized in initLayout.
     */
    private ImageView[] pageViews = new ImageView[7];

    /**
     * Number of chapters for the stage, set once in onCreate; the story ends when chapterIndex
     * reaches it.
     */
    private int chapterCount;
    /**
     * Pages in the current chapter, set by startChapter.
     */
    private int pageCount;

    /**
     * Chapter being shown. showPage's end callback advances it after the last page, so it equals
     * chapterCount once the story is over.
     */
    private int chapterIndex;
    /**
     * Page currently fading in; it equals pageCount once every page of the chapter is shown.
     */
    private int pageIndex;


    /**
     * Stops the running fade of the current page. On Android, cancelling a started animation calls
     * its listener's onAnimationEnd, so the callback in showPage moves on to the next page at
     * once. The bound check keeps the index inside the seven views.
     */
    private void cancelPageAnimation() {

        if(pageIndex < 7) {
            Animation anim = pageViews[pageIndex].getAnimation();
            if(anim != null) {
                anim.cancel();
            }
        }
    }

    /**
     * Resets the views for a chapter: every page view is hidden, the page count is read for the
     * current stage and chapter, and the first page starts fading in. Images from an earlier
     * chapter stay set on the views but remain invisible until showPage replaces them.
     */
    private void startChapter() {

        // hide all pages
        for(int index = 0; index <7; index++) {
            pageViews[index].setVisibility(View.INVISIBLE);
        }
        pageCount = pageImages[getStage()][chapterIndex].length;
        pageIndex = 0;
        showPage();
    }

    /**
     * Binds the page views, gives them a common size and installs the tap handler that drives the
     * story forward.
     */
    private void initLayout() {

        setContentView(R.layout.activity_story);

        // All page views share one size taken from the first comic image, scaled to the screen
        // width with its aspect ratio kept. Example: a 720x1280 image on a 1080-pixel screen gives
        // 1080x1920. Multiplying before dividing keeps integer precision.
        Drawable sizeDrawable = getResources().getDrawable(R.drawable.img_comic_01_01_01);
        int width = sizeDrawable.getIntrinsicWidth();
        int height = sizeDrawable.getIntrinsicHeight();
        int adjustedWidth = AppUtils.getScreenWidth(this);
        int adjustedHeight = height * adjustedWidth / width;
        // A single LayoutParams object is set on all seven views.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(adjustedWidth, adjustedHeight);
        for(int index = 0; index <7; index++) {
            pageViews[index] = findViewById(comicViewIds[index]);
            pageViews[index].setLayoutParams(params);
        }

        // Taps are the only way to move between chapters and out of the story. While pages are
        // still fading in, a tap only shortens the current fade. Once chapterIndex has been
        // advanced past the last page, a tap either schedules the next chapter or leaves.
        findViewById(R.id.LayoutMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 表示中だった場合にはアニメーションを止めるだけ
                if(pageIndex < pageCount) {
                    cancelPageAnimation();
                } else {
                    // next chapter
                    if(chapterIndex < chapterCount) {
                        // 300ms間をあける
                        BackgroundRunner.postDelayed(new BackgroundRunner.DelayedTask() {
                            @Override
                            public void run() {
                                startChapter();
                            }
                        }, 300L);
                    }

                    // finish
                    else {
                        // After the last chapter the story ends here and control passes to the
                        // game start screen.
                        setPlayMusic(false);
                        finish();
                        openGameStart();
                    }
                }
            }
        });
    }

    /**
     * Draws page pageIndex of the current chapter and fades it from transparent to opaque over
     * 2000 ms. The end callback either shows the next page, which chains the whole chapter, or
     * after the last page advances chapterIndex, leaving pageIndex equal to pageCount so the next
     * tap moves on. Example with 3 pages: fades ending at indices 0, 1 and 2 leave pageIndex 3 and
     * chapterIndex 1.
     */
    private void showPage() {
        pageViews[pageIndex].setImageResource(pageImages[getStage()][chapterIndex][pageIndex]);
        pageViews[pageIndex].setVisibility(View.VISIBLE);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(2000);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Detaches the ended fade so this view no longer reports it to getAnimation.
                pageViews[pageIndex].setAnimation(null);

                pageIndex++;
                if(pageIndex < pageCount) {
                    showPage();
                } else {
                    chapterIndex++;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The listener must be set before this call so that every fade, finished or cancelled,
        // reaches onAnimationEnd.
        pageViews[pageIndex].startAnimation(alphaAnimation);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        // Back on key-down closes the story at once with the app's transition, skipping the
        // remaining pages without opening the game start screen.
        if (event.getAction() == KeyEvent.ACTION_DOWN){
            if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
                finish();
                overridePendingTransition(R.anim.anim_activity_open, R.anim.anim_activity_exit);
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The chapter count is set before startChapter runs, and initLayout binds the page views
        // first because startChapter hides them all. For example, stage 4 gives one chapter of
        // seven pages.
        chapterCount = pageImages[getStage()].length;
        chapterIndex = 0;

        initLayout();

        startChapter();
    }

}
