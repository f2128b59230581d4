/*
 * Lets the user reorder list rows by dragging a row's move handle. A touch down on the handle, or
 * just left of it, captures the row as a bitmap shown in a floating window, and the real row is
 * hidden. Move events slide that image with the finger, scroll the list when the finger is in the
 * top or bottom third, and animate the rows between the start and drop positions by one row height
 * each. When the animation that reaches the drop row ends, the adapter moves the item and the
 * start position advances. Positions and the animation flag are static, so every instance shares
 * them.
 */
package com.cymero.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cymero.R;
import com.cymero.activities.cameraPreviewActivity.MyApplication;
import com.cymero.activities.editPhotoActivity.EditPhotoActivity;
import com.cymero.adpter.DragListAdapter;

public class DragListView extends ListView {
    private ImageView dragImageView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    /**
     * Holds the toString of the animation that reaches the drop row; only that animation's end
     * listener commits the move to the adapter.
     */
    private static String LastAnimationID;
    /**
     * Position the row animations have stepped to; OnMove resets it to startPosition before
     * stepping toward dropPosition again.
     */
    private int dragPosition;
    /**
     * Difference between raw screen coordinates and list-local coordinates, which turns a touch
     * point into a window position.
     */
    private int dragOffsetx;
    private int dragOffset;
    /**
     * Touch point relative to the grabbed row's left and top edges, so the floating image keeps
     * the same grip under the finger.
     */
    private int dragPointx;
    private int dragPoint;
    /**
     * Y limits outside which doScroller nudges the list: one third and two thirds of the list
     * height, set when a drag starts.
     */
    private int upScrollBounce;
    private int downScrollBounce;
    private static final int step = 1;
    /**
     * True while a row animation runs; onTouchEvent skips OnMove then, so new animations do not
     * pile up.
     */
    private static boolean isMoving = false;
    /**
     * Adapter position of the dragged item; it becomes dropPosition once a move is committed.
     */
    private static int startPosition;
    private static int dropPosition;
    private Context context;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Measures the view with unconstrained specs and lays it out at that measured size before
     * reading the drawing cache, so the bitmap has the view's natural size.
     */
    public static Bitmap convertViewToBitmap(View view) {
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * Switches the adapter's drop-item display off; onDrop and stop switch it back on.
     */
    private void hideDropItem() {
        ((DragListAdapter) getAdapter()).showDropItem(false);
    }

    private void startDrag(Bitmap bm, int x, int y) {
        // Removes any floating image left from an earlier drag, so only one window is attached.
        stopDrag();

        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        // The window position is the touch point minus the grip inside the row plus the list's
        // screen offset; for example, touch y 150, grip 30 and screen offset 200 give window y
        // 320.
        windowParams.x = x - dragPointx + dragOffsetx;
        windowParams.y = y - dragPoint + dragOffset;

        windowParams.width = LayoutParams.WRAP_CONTENT;
        windowParams.height = LayoutParams.WRAP_CONTENT;

        // The floating image takes no focus or touches, so the list under it keeps receiving the
        // drag's move events.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = 0;

        ImageView iv = new ImageView(getContext());
        iv.setImageBitmap(bm);
        windowManager = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        windowManager.addView(iv, windowParams);

        dragImageView = iv;
        windowManager.updateViewLayout(dragImageView, windowParams);
    }

    /**
     * Walks dragPosition from startPosition toward the row under the finger and starts a 300 ms
     * slide of one row height on each row passed; rows are found by a tag equal to their position.
     */
    public void OnMove(int x, int y) {
        int newPosition = pointToPosition(x, y);
        // A point that hits no row keeps the previous drop target.
        if (newPosition != INVALID_POSITION) {
            if (newPosition != dragPosition) {
                dropPosition = newPosition;
            }
        }
        // Each call measures from the original start, so the offset is the full distance rather
        // than the change since the last move.
        if (dragPosition != startPosition) {
            dragPosition = startPosition;
        }
        // With start 2 and the finger over row 5, the offset is 3, so rows 3, 4 and 5 each slide
        // up one row height.
        int offset = dropPosition - dragPosition;
        if (dragPosition != startPosition && dragPosition == dropPosition) {
            offset = 0;
        }
        if (offset != 0) {
            if (offset > 0) {
                for (int i = 0, index = offset; i < index; i++) {
                    Animation animation;
                    int temp = dragPosition + 1;
                    ViewGroup moveView = (ViewGroup) this
                            .findViewWithTag(temp);
                    // A row with no view on screen is skipped, and dragPosition does not advance
                    // for that step.
                    if (moveView != null) {
                        animation = getMoveAnimation(0, -1);
                        moveView.startAnimation(animation);
                        dragPosition = temp;
                        // Only the animation landing on the drop row is recorded, so only its end
                        // commits the move.
                        if (dragPosition == dropPosition) {
                            LastAnimationID = animation.toString();
                        }
                        final DragListAdapter adapter = (DragListAdapter) getAdapter();
                        animation
                                .setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        if (animation
                                                .toString()
                                                .equalsIgnoreCase(
                                                        LastAnimationID)) {
                                            // Commits the reorder in the adapter and makes the
                                            // drop row the new start, so the next OnMove measures
                                            // from there.
                                            adapter.update(startPosition,
                                                    dropPosition);
                                            startPosition = dropPosition;
                                            isMoving = false;
                                        }
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationStart(
                                            Animation animation) {
                                        // Blocks further OnMove calls until an animation end
                                        // clears the flag.
                                        isMoving = true;
                                    }
                                });
                    }
                }
            } else {
                // The drag moves upward, so the rows above the start slide down one row height
                // instead.
                for (int i = 0, index = -offset; i < index; i++) {
                    Animation animation;
                    int temp = dragPosition - 1;
                    ViewGroup moveView = (ViewGroup) this
                            .findViewWithTag(temp);
                    if (moveView != null) {
                        animation = getMoveAnimation(0, 1);
                        moveView.startAnimation(animation);
                        dragPosition = temp;
                        if (dragPosition == dropPosition) {
                            LastAnimationID = animation.toString();
                        }
                        final DragListAdapter adapter = (DragListAdapter) getAdapter();
                        animation
                                .setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        if (animation
                                                .toString()
                                                .equalsIgnoreCase(
                                                        LastAnimationID)) {
                                            adapter.update(startPosition,
                                                    dropPosition);
                                            startPosition = dropPosition;
                                            isMoving = false;
                                        }
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationStart(
                                            Animation animation) {
                                        isMoving = true;
                                    }
                                });
                    }
                }
            }

        }
    }

    /**
     * Scrolls by placing the dragged row's top at its current top plus an offset that grows with
     * depth into the edge band. With upScrollBounce 300 and y 100, the offset is 200 / 20 + 1 = 11
     * pixels down, which reveals rows above. With y 39 pixels past downScrollBounce, the offset is
     * -40 / 20 = -2.
     */
    public void doScroller(int y) {
        int offset = 0;
        if (y < upScrollBounce) {
            offset = (upScrollBounce - y) / 20 + 1;
        } else if (y > downScrollBounce) {
            offset = -(y - downScrollBounce + 1) / 20;
        }
        int position = dragPosition;
        View view = getChildAt(position - getFirstVisiblePosition());
        setSelectionFromTop(position, view.getTop() + offset);
    }

    /**
     * Slides by fractions of the view's own size and keeps the end position through fill-after, so
     * (0, -1) lifts a row exactly one row height.
     */
    public Animation getMoveAnimation(float toXValue, float toYValue) {
        TranslateAnimation mTranslateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                toXValue, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, toYValue);
        mTranslateAnimation.setFillAfter(true);
        mTranslateAnimation.setDuration(300);
        return mTranslateAnimation;
    }

    /**
     * Moves the floating image, at half opacity, to follow the finger using the same grip and
     * screen offsets as startDrag, then scrolls if the finger is near an edge.
     */
    public void onDrag(int x, int y) {
        if (dragImageView != null) {
            windowParams.alpha = 0.5f;
            windowParams.y = y - dragPoint + dragOffset;
            windowParams.x = x - dragPointx + dragOffsetx;
            windowManager.updateViewLayout(dragImageView, windowParams);
        }
        doScroller(y);
    }

    /**
     * Shows the drop item again, rebinds the rows and asks the adapter to update its list.
     */
    public void onDrop() {
        DragListAdapter adapter = (DragListAdapter) getAdapter();
        adapter.showDropItem(true);
        adapter.notifyDataSetChanged();
        adapter.updateList();
    }

    /**
     * On touch down, records the touched position as the start, drag and drop position, and begins
     * a drag only when the row's move handle is visible and was hit.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            dragPosition = dropPosition = startPosition = pointToPosition(x, y);
            // A touch outside any row gets normal list handling.
            if (dragPosition == AdapterView.INVALID_POSITION) {
                return super.onInterceptTouchEvent(ev);
            }
            ViewGroup itemView = (ViewGroup) getChildAt(dragPosition
                    - getFirstVisiblePosition());
            MyApplication.getApplication(this.context).setCurrentPath(
                    EditPhotoActivity.getEditPhotoActivity().getCurentPath());
            // Grip point inside the row and the raw-minus-local offsets; startDrag and onDrag use
            // both to place the floating image.
            dragPoint = y - itemView.getTop();
            dragOffset = (int) (ev.getRawY() - y);
            dragPointx = x - itemView.getLeft();
            dragOffsetx = (int) (ev.getRawX() - x);
            ImageView dragger = (ImageView) itemView
                    .findViewById(R.id.photo_item_move);
            if (dragger != null && dragger.isShown()) {
                // The 20-pixel margin widens the grab area to the left of the handle; any x to its
                // right also counts.
                if (x > dragger.getLeft() - 20) {

                    upScrollBounce = getHeight() / 3;
                    downScrollBounce = getHeight() * 2 / 3;
                    // Rebuilding the cache makes the snapshot show the row as it looks now.
                    itemView.destroyDrawingCache();
                    itemView.setDrawingCacheEnabled(true);

                    startDrag(itemView.getDrawingCache(), x, y);
                    hideDropItem();
                    // The real row is hidden, so only the floating copy appears to move.
                    itemView.setVisibility(View.INVISIBLE);
                    isMoving = false;
                    // Returns false without passing the down event to the superclass once a drag
                    // has started.
                    return false;
                }
            }
        }

        return super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Drag handling runs only while a floating image exists and the start row was valid; every
        // event still goes on to normal list handling afterwards.
        if (dragImageView != null && dragPosition != INVALID_POSITION) {
            int action = ev.getAction();
            switch (action) {
                // A gesture a parent takes over ends the drag as a drop where it stands.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    stopDrag();
                    onDrop();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int y = (int) ev.getY();
                    int x = (int) ev.getX();
                    onDrag(x, y);
                    // While row animations run, only the floating image follows the finger;
                    // reordering waits until the flag clears.
                    if (!isMoving) {
                        OnMove(x, y);
                    }
                    break;
                default:
                    break;
            }
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Ends a drag from outside the touch flow: removes the floating image and shows the drop item
     * again, but without the list update that onDrop does.
     */
    public void stop() {
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
            DragListAdapter adapter = (DragListAdapter) getAdapter();
            adapter.showDropItem(true);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes only the floating window; callers decide whether to refresh the adapter.
     */
    public void stopDrag() {
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }
}
