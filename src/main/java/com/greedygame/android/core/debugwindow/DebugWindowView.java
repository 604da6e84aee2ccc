/*
 * Builds the floating debug panel: a draggable column holding a top section, a status bar, a
 * scrolling log list and a clear section, with buttons to expand, clear and trigger a refresh.
 * Lines arrive through log, which posts to the main thread itself and recolors the status bar from
 * keywords in the message, while showFps expects to be called on the main thread already. Drag
 * state is kept in fields shared by the touch listener's events, and a screen rotation resets the
 * panel's position.
 */
package com.greedygame.android.core.debugwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.greedygame.android.R;
import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.agent.GreedyGameImpl;
import com.greedygame.android.core.helper.SDKHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * View Class for DebugWindow
 */
public class DebugWindowView extends FrameLayout {

    private static final String TAG = "DebugWindowView";
    LinearLayout layoutParent;
    private Context mContext;
    /**
     * Offset from the touch point to the panel's top-left corner, taken on ACTION_DOWN and added
     * to each later raw position so the panel does not jump under the finger.
     */
    private float mDX, mDY;
    /**
     * Last handled action, used on ACTION_UP to tell a tap from a drag.
     */
    private int mLastAction;
    private List<String> mDebugLogsList;
    private ListView mDebugList;
    private ArrayAdapter mDebugAdapter;
    private Button mOpenBtn;
    /**
     * Starts true, so the first click of the open button expands the list.
     */
    private boolean isCollapsed = true;
    private TextView mFpsTextView;
    private View mDebugStatus;
    private RelativeLayout mClearSection;
    /**
     * Main-looper handler that log uses, so callers on any thread can add lines.
     */
    private Handler mHandler;

    /**
     * Constructor
     *
     * @param context
     */
    public DebugWindowView(final Context context) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * Method to initialize the view components
     */
    private void init() {
        // Inflated with no parent; the inflated view itself is never added, only the children
        // picked out below, which are regrouped under layoutParent.
        final View view = LayoutInflater.from(mContext).inflate(R.layout.debug_window_layout, null);
        mHandler = new Handler(Looper.getMainLooper());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP;
        layoutParent = (LinearLayout) view.findViewById(R.id.layoutParent);
        mClearSection = (RelativeLayout) view.findViewById(R.id.clearSection);
        RelativeLayout root = (RelativeLayout) view.findViewById(R.id.root);
        mOpenBtn = (Button) view.findViewById(R.id.openBtn);
        Button refreshBtn = (Button) view.findViewById(R.id.refreshBtn);
        mDebugList = (ListView) view.findViewById(R.id.debugList);
        Button clearBtn = (Button) view.findViewById(R.id.clearBtn);
        mFpsTextView = (TextView) view.findViewById(R.id.fpsText);
        TextView gameVerTextView = (TextView) view.findViewById(R.id.sdk_gameVer);
        StringBuilder sb = new StringBuilder();
        // The label reads "<SDK version> [ <game id> ]".
        sb.append(SDKHelper.getInstance().getSDKVersion());
        sb.append(" [ ");
        sb.append(SDKHelper.getInstance().getGameId());
        sb.append(" ]");
        gameVerTextView.setText(sb.toString());
        mDebugStatus = view.findViewById(R.id.debugStatus);

        // Indexes shift as views go in: the list is inserted at 1, then the status view at 1
        // pushes it to 2, and -1 appends, giving the order top section, status, list, clear
        // section.
        layoutParent.removeAllViews();
        layoutParent.addView(root, 0);
        layoutParent.addView(mDebugList, 1);
        layoutParent.addView(mDebugStatus, 1);
        layoutParent.addView(mClearSection, -1);

        addView(layoutParent, layoutParams);

        // The adapter created next keeps this list as its data, so log and the clear button change
        // the list directly and then call notifyDataSetChanged.
        mDebugLogsList = new ArrayList<String>();

        //create binding between ArrayList and ListView using Adapter (ArrayAdapter)
        mDebugAdapter = new ArrayAdapter<String>(mContext, R.layout.item_debug_window, android.R.id.text1, mDebugLogsList);

        //attach the adapter to listview
        mDebugList.setAdapter(mDebugAdapter);

        layoutParent.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The screen size is read on every event, so the drag bounds follow the current
                // orientation.
                WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int height = size.y;
                int width = size.x;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {

                        mDX = v.getX() - event.getRawX();
                        mDY = v.getY() - event.getRawY();
                        mLastAction = MotionEvent.ACTION_DOWN;
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {

                        float newX = event.getRawX() + mDX;
                        float newY = event.getRawY() + mDY;
                        // A move that would put the panel on or past any screen edge is ignored
                        // but still counts as a drag; on a 1080-pixel-wide screen a 400-pixel-wide
                        // panel moves only while its x stays strictly between 0 and 680.
                        if ((newX <= 0 || newX >= width - v.getWidth() || newY <= 0 || newY >= height - v.getHeight())) {
                            mLastAction = MotionEvent.ACTION_MOVE;
                            break;
                        }

                        v.setX(newX);
                        v.setY(newY);
                        v.bringToFront();
                        mLastAction = MotionEvent.ACTION_MOVE;
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        // An ACTION_UP that follows ACTION_DOWN with no move in between, a tap, is
                        // consumed; after a drag it is not.
                        if (mLastAction == MotionEvent.ACTION_DOWN) {
                            return true;
                        }
                        return false;
                    }
                    // Other actions, such as cancel, are not consumed.
                    default: {
                        return false;
                    }
                }
                // Down and move events are consumed so the listener keeps receiving the rest of
                // the gesture.
                return true;
            }
        });

        refreshBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Method refreshMethod;
                Field impl;
                Class cs;
                try {
                    cs = GreedyGameAgent.class;
                    // get(null) reads the field without an instance, which requires mGreedyGame to
                    // be static; setAccessible allows reading it even if it is not public.
                    impl = cs.getDeclaredField("mGreedyGame");
                    impl.setAccessible(true);
                    GreedyGameImpl reflectImpl = (GreedyGameImpl) impl.get(null);
                    cs = GreedyGameImpl.class;
                    // getMethod finds only public methods, so startEventRefresh must stay public;
                    // renaming either member makes the button do nothing, since the caught
                    // reflection errors are only printed.
                    refreshMethod = cs.getMethod("startEventRefresh");
                    refreshMethod.invoke(reflectImpl);
                } catch (NoSuchMethodException e) {
                    // the method does not exist or is not accessible
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
        });

        mOpenBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click toggles the list and the clear section together.
                if (isCollapsed) {
                    mDebugList.setVisibility(VISIBLE);
                    mClearSection.setVisibility(VISIBLE);
                    mOpenBtn.setText(getResources().getString(R.string.collapse_txt));
                    isCollapsed = false;
                } else {
                    mDebugList.setVisibility(GONE);
                    mClearSection.setVisibility(GONE);
                    mOpenBtn.setText(getResources().getString(R.string.expand_txt));
                    isCollapsed = true;
                }
            }
        });

        clearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status bar color is left as it was.
                mDebugLogsList.clear();
                mDebugAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Method to log the messages into the debug window
     *
     * @param msg
     * @param time
     */
    public void log(final String msg, final String time) {
        // Null or empty messages are dropped before posting; the time string is not checked here.
        if (!TextUtils.isEmpty(msg)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread, where the adapter's list may be changed; each entry
                    // reads "time|message", and the selection jumps to the newest line.
                    mDebugLogsList.add(time + "|" + msg);
                    mDebugAdapter.notifyDataSetChanged();
                    mDebugList.setSelection(mDebugAdapter.getCount() - 1);
                    // The four checks run in order and each match overwrites the color, so a
                    // message with several keywords ends with the last one matched, in the order
                    // found, available, unavailable, error.
                    if (msg.contains(mContext.getString(R.string.campaign_found))) {
                        mDebugStatus.setBackgroundColor(getResources().getColor(R.color.campaign_found));
                    }
                    if(msg.contains(mContext.getString(R.string.campaign_available))) {
                        mDebugStatus.setBackgroundColor(getResources().getColor(R.color.debug_campaign_active));
                    }
                    if (msg.contains(mContext.getString(R.string.campaign_unavailable))) {
                        mDebugStatus.setBackgroundColor(getResources().getColor(R.color.campaign_unavailable));
                    }
                    if(msg.contains(mContext.getString(R.string.campaign_error))) {
                        mDebugStatus.setBackgroundColor(getResources().getColor(R.color.campaign_error));
                    }
                }
            });
        }
    }

    /**
     * Method to show the fps value in text view
     * @param value
     */
    public void showFps(int value) {
        // Must run on the main thread; DebugWindow calls it from its main-looper handler.
        mFpsTextView.setText(String.valueOf(value));
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation puts the panel back at the top-left of its parent, dropping a position
        // dragged for the old screen size; other orientation values leave it where it is.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: {
                if (layoutParent != null) {
                    layoutParent.setX(0);
                    layoutParent.setY(0);
                }
            }
            break;
            case Configuration.ORIENTATION_PORTRAIT: {
                if (layoutParent != null) {
                    layoutParent.setX(0);
                    layoutParent.setY(0);
                }
            }
            break;
        }
    }
}
