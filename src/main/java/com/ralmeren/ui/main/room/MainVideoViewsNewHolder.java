/*
 * Builds and refreshes a room's multi-user video grid. It inflates one layout into the caller's
 * root and caches eight tile view sets plus one enlarged view, binding each tile to a uid from
 * RoomUserUtils or to the local user. initVideoViews drives the refresh: with showBigId at zero it
 * rebuilds uidList and runs updateVideo, setupVideo and updateWhisper; otherwise it fills the
 * enlarged view through updateBigVideo. Touch gestures on the root toggle enlargement, open chats,
 * start cheers and forward swipes to the caller. As listener for the expression, whisper and
 * cheers managers it draws overlays on the tile whose index matches the uid's position in uidList.
 */
package com.ralmeren.ui.main.room;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvatra.mvpframework.XAppConfig;
import com.elvatra.mvpframework.utils.XJsonUtils;
import com.elvatra.mvpframework.utils.os.ActivityLifecycleCallbacksUtils;
import com.ralmeren.R;
import com.ralmeren.entity.AddFriendEntity;
import com.ralmeren.entity.FriendDetailsEntity;
import com.ralmeren.entity.RoomUserEntity;
import com.ralmeren.ui.fuliveSet.FuliveSetActivity;
import com.ralmeren.ui.main.RoomUserUtils;
import com.ralmeren.ui.main.chanel.VolumnView;
import com.ralmeren.ui.main.expression.Cheers;
import com.ralmeren.ui.main.expression.CheersManager;
import com.ralmeren.ui.main.expression.CheersPlayer;
import com.ralmeren.ui.main.expression.Expression;
import com.ralmeren.ui.main.expression.ExpressionCache;
import com.ralmeren.ui.main.expression.ExpressionManager;
import com.ralmeren.ui.main.expression.Whisper;
import com.ralmeren.ui.main.expression.WhisperManager;
import com.ralmeren.ui.main.game.GameManager;
import com.ralmeren.ui.main.game.model.DefaultExpression;
import com.ralmeren.ui.main.game.model.LocalExpression;
import com.ralmeren.ui.popup.queryAddFriend.popup.AddFriendPopup;
import com.ralmeren.utils.SoundPoolUtils;
import com.ralmeren.utils.UserInfoUtils;
import com.ralmeren.utils.rongIM.ChatUtils;
import com.renvaren.base.utils.ActivityUtils;
import com.renvaren.base.utils.DialogUtils;
import com.renvaren.base.utils.YStringUtils;
import com.renvaren.base.utils.glide.GlideUtils;
import com.renvaren.base.utils.listener.OnTouchListenerPack;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.utils.log.YLog;
import com.renvaren.base.utils.view.MoveViewUtils;

import java.io.File;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 多人视频聊天布局
 */
class MainVideoViewsNewHolder implements ExpressionManager.ExpressionListener, WhisperManager.WhisperListener, CheersManager.CheersListener
{
    /**
     * Host activity, used to inflate the layout, build GIF and image views at runtime, open chats
     * and show the add-friend popup.
     */
    Activity activity;

    /**
     * Caller-supplied container; the constructor replaces its children with the inflated layout,
     * and it carries the touch listener for all gestures.
     */
    private RelativeLayout rlVideoRoot;
    /**
     * Holds the tile rows; it is shown in grid mode and hidden while a single user is enlarged.
     */
    private LinearLayout llUser;
    private TextView tvNameBig;
    private ImageView ivHeadBig;
    private FrameLayout flVideoBig;
    private ImageView ivSpeakerBig;
    private ImageView ivVideoBig;
    private ImageView ivAudioBig;
    private TextView tvBackgroudBig;
    /**
     * Holds the enlarged single-user view; initVideoViews keeps it visible only when llUser is
     * hidden, and the reverse.
     */
    private LinearLayout llBig;
    /**
     * Overlay for expressions addressed to the local user and for the cheers animation, separate
     * from the per-tile GIF overlays.
     */
    private RelativeLayout rlGifBig;
    /**
     * Four rows of two tiles each; updateVideo places tile i in row i / 2.
     */
    private LinearLayout[] llItems=new LinearLayout[4];
    /**
     * Eight tile roots; every per-tile array below is filled from rls[i], so index i in all of
     * them refers to the same tile.
     */
    private RelativeLayout[] rls = new RelativeLayout[8];
    private RelativeLayout[] rlGifs = new RelativeLayout[8];
    /**
     * Video containers per tile; besides hosting rendered streams they are the hit-test targets
     * that map touch coordinates to a tile index.
     */
    private FrameLayout fls[] = new FrameLayout[8];
    /**
     * Per-tile overlay made visible on tiles whose audio is affected while a whisper is running.
     */
    private FrameLayout[] flWhisper = new FrameLayout[8];
    private LinearLayout[] llFriendTips = new LinearLayout[8];
    private TextView[] tvNames = new TextView[8];
    private TextView[] tvBackgrouds = new TextView[8];
    private MarqueeTextView[] tvFriendTip = new MarqueeTextView[8];
    private ImageView[] ivHeads = new ImageView[8];
    private ImageView[] ivSpeakers = new ImageView[8];
    private ImageView[] ivVideos = new ImageView[8];
    private ImageView[] ivAudios = new ImageView[8];
    private ImageView[] ivFriendTipClose = new ImageView[8];
    private ImageView[] ivCheers=new ImageView[8];
    private OnTouchListenerPack onTouchListenerPack;
    /**
     * Uid strings in tile order, so uidList[i] is the user shown in tile i; taps, expressions,
     * whispers, cheers and volume meters all resolve tiles through this index. It is rebuilt only
     * in the grid branch of initVideoViews.
     */
    private ArrayList<String> uidList=new ArrayList<>();
    /**
     * Uids whose friend tip was dismissed; showFriendTip keeps their tips hidden until clearTag
     * empties the list.
     */
    private ArrayList<String>  closeTipList=new ArrayList<>();
    /**
     * Uid of the enlarged user, or 0 for grid mode; the double-tap handler flips it and
     * initVideoViews reads it.
     */
    private int showBigId;
    /**
     * Mode applied on the previous initVideoViews call, so the container swap and view clearing
     * run only when the mode changes.
     */
    private boolean lastShowBig;
	/**
	 * One volume meter per tile, indexed like uidList.
	 */
	private VolumnView[] ivVolumes=new VolumnView[8];

    public int getShowBigId()
    {
        return showBigId;
    }

    /**
     * The new value takes effect on the next initVideoViews call; nothing is redrawn here.
     */
    public void setShowBigId(int showBigId)
    {
        this.showBigId = showBigId;
    }

    /**
     * Replaces the root's contents, wires views and gestures, then registers this instance with
     * the expression, whisper and cheers singletons so their callbacks reach it.
     */
    public MainVideoViewsNewHolder(Activity activity, RelativeLayout rlVideoRoot, OnTouchListenerPack onTouchListenerPack)
    {

        this.activity = activity;
        this.rlVideoRoot = rlVideoRoot;

        this.onTouchListenerPack = onTouchListenerPack;
        // Starts in grid mode; lastShowBig starts false as well, so the first initVideoViews skips
        // the mode switch.
        this.showBigId = 0;

        // Clearing first means building a new holder on the same root leaves one layout, not a
        // stack of them.
        rlVideoRoot.removeAllViews();
        // Inflated without attaching so the views can be looked up and the listener set before the
        // layout is added below.
        View view = LayoutInflater.from(activity).inflate(R.layout.video_room_layout_new, rlVideoRoot, false);
        initView(view);
        initListener();
        rlVideoRoot.addView(view);

        // From here the managers call receive, updateWhisper/endWhisper and
        // updateCheers/successCheers on this object; the whisper manager gets the activity and the
        // listener in two separate calls.
        ExpressionManager.getInstance().init(this);
        WhisperManager.getInstance().init(activity);
        WhisperManager.getInstance().setWhisperListener(this);
        CheersManager.getInstance().init(this);
    }

    /**
     * Every tile uses the same child ids, so each lookup in the loop is scoped to rls[i] rather
     * than to the whole layout; scoping to the tile is what keeps index i consistent across the
     * parallel arrays.
     */
    private void initView(View view)
    {
        this.llUser = (LinearLayout) view.findViewById(R.id.ll_user);
        this.tvNameBig = (TextView) view.findViewById(R.id.tv_name_big);
        this.ivHeadBig = (ImageView) view.findViewById(R.id.iv_head_big);
        this.flVideoBig = (FrameLayout) view.findViewById(R.id.fl_video_big);
        this.ivSpeakerBig = (ImageView) view.findViewById(R.id.iv_speaker_big);
        this.ivVideoBig = (ImageView) view.findViewById(R.id.iv_video_big);
        this.ivAudioBig = (ImageView) view.findViewById(R.id.iv_audio_big);
        this.tvBackgroudBig = (TextView) view.findViewById(R.id.tv_backgroud_big);
        this.llBig = (LinearLayout) view.findViewById(R.id.ll_big);
        this.rlGifBig = (RelativeLayout) view.findViewById(R.id.rl_gif_big);
        this.llItems[0] = (LinearLayout) view.findViewById(R.id.ll_items_1);
        this.llItems[1] = (LinearLayout) view.findViewById(R.id.ll_items_2);
        this.llItems[2] = (LinearLayout) view.findViewById(R.id.ll_items_3);
        this.llItems[3] = (LinearLayout) view.findViewById(R.id.ll_items_4);
        this.rls[0] = (RelativeLayout) view.findViewById(R.id.rl_1);
        this.rls[1] = (RelativeLayout) view.findViewById(R.id.rl_2);
        this.rls[2] = (RelativeLayout) view.findViewById(R.id.rl_3);
        this.rls[3] = (RelativeLayout) view.findViewById(R.id.rl_4);
        this.rls[4] = (RelativeLayout) view.findViewById(R.id.rl_5);
        this.rls[5] = (RelativeLayout) view.findViewById(R.id.rl_6);
        this.rls[6] = (RelativeLayout) view.findViewById(R.id.rl_7);
        this.rls[7] = (RelativeLayout) view.findViewById(R.id.rl_8);
        
        for (int i = 0; i < 8; i++)
        {
            fls[i] = (FrameLayout) rls[i].findViewById(R.id.fl_video);
            tvNames[i] = (TextView) rls[i].findViewById(R.id.tv_name);
            ivHeads[i] = (ImageView) rls[i].findViewById(R.id.iv_head);
            ivSpeakers[i] = (ImageView) rls[i].findViewById(R.id.iv_speaker);
            ivVideos[i] = (ImageView) rls[i].findViewById(R.id.iv_video);
            ivAudios[i] = (ImageView) rls[i].findViewById(R.id.iv_audio);
            tvBackgrouds[i] = (TextView) rls[i].findViewById(R.id.tv_backgroud);
            rlGifs[i] = (RelativeLayout) rls[i].findViewById(R.id.rl_gif);
            flWhisper[i] = (FrameLayout) rls[i].findViewById(R.id.fl_whisper);
            llFriendTips[i] = (LinearLayout) rls[i].findViewById(R.id.ll_friend_tip);
            tvFriendTip[i] = (MarqueeTextView) rls[i].findViewById(R.id.tv_friend_tip);
            ivFriendTipClose[i] = (ImageView) rls[i].findViewById(R.id.iv_friend_tip_close);
			ivCheers[i] = (ImageView) rls[i].findViewById(R.id.iv_cheers);
			ivVolumes[i]=(VolumnView) rls[i].findViewById(R.id.iv_volume);
        }

    }

	/**
	 * Refreshes the per-tile volume meters from MainVideoUtils.hashMap_Volumn, keyed by uid
	 * string. With joinListVideoId empty it hides the first meter and returns. Otherwise each tile
	 * up to uidList.size() shows its meter with the stored level, or 0 when the uid has no entry.
	 * Example: uidList ["12","34"] and map {"12":5} give tile 0 level 5 and tile 1 level 0.
	 */
	public void updateVolumn(){
		if (MainVideoUtils.getInstance().joinListVideoId.size() == 0){

			ivVolumes[0].setVisibility(View.GONE);
			return;
		}else {
			for (int i=0;i<uidList.size();i++)
			{
				String s=uidList.get(i);
				ivVolumes[i].setVisibility(View.VISIBLE);
				if (MainVideoUtils.getInstance().hashMap_Volumn.containsKey(s)){
					ivVolumes[i].setVolumn(MainVideoUtils.getInstance().hashMap_Volumn.get(s));
				}else{
					ivVolumes[i].setVolumn(0);
				}
			}
		}

	}

    /**
     * 初始化事件
     */
    private void initListener()
    {
        // Wraps all gesture handling; swipes are handled here and also passed on to the caller's
        // pack.
        OnTouchListenerPack myOnTouchListenerPack = new OnTouchListenerPack(activity)
        {
        	// Set on the first press report of a long press and cleared on release, so repeated
        	// press callbacks during one hold start cheers only once.
        	boolean isFirst=false;
            @Override
            public void onLongClick(boolean isDown) {
            	if (!XAppConfig.OPTION) {
                    return;
                }
                if(MainVideoUtils.getInstance().joinListVideoId.size() == 0){
                    return;
                }
                if (isDown) {
                	if (isFirst) {
                		return;
                   }
            		isFirst=true;
            		CheersManager.getInstance().startCheers(uidList);
				} else {
					isFirst=false;
					CheersManager.getInstance().endCheers();
				}
            }

            // Shared by single and double tap. findViewByXY turns the coordinates into a tile
            // index, negative when no tile matches, and the tile's uid becomes videoId. Double tap
            // (onDown true) toggles enlargement; single tap opens a chat. Example: uidList
            // ["101","102","103"], showBigId 0, double tap on tile 1 sets showBigId to 102; the
            // next double tap anywhere sets it back to 0.
            private void onClick(float x, float y, boolean onDown)
            {
                int viewId = MoveViewUtils.findViewByXY(fls, (int) x, (int) y);
                // With a single tile, taps do nothing at all: no enlarging and no chat.
                if(uidList.size() == 1) {
                    return;
                }
                if (viewId >= 0)
                {
                    // parseInt on the uid, the friendDetails lookup and the chat call all run
                    // inside this try; any exception is logged and the tap is dropped.
                    try
                    {
                        int videoId = 0;
                        // An index past uidList has no uid bound, so the hit is treated as the
                        // local user's tile.
                        if (viewId >= uidList.size())
                        {
                            videoId = MainVideoUtils.getInstance().myVideoId;
                        }
                        else
                        {
                            videoId = Integer.parseInt(uidList.get(viewId));
                        }
                        YLog.d("=====>showBig ：videoId" + videoId);
                        if (onDown)
                        {
                            // Double tap is ignored while a game is present, which keeps the grid
                            // layout fixed during play.
                            if (GameManager.getInstance().hasGame())
                            {
                                //游戏界面时不能放大视频界面
                                return;
                            }
                            if (uidList.size() > 0)
                            {
                                // Any enlarged user means the double tap returns to grid, whatever
                                // tile was hit; otherwise the tapped user is enlarged.
                                if (showBigId != 0)
                                {
                                    showBigId = 0;
                                }
                                else
                                {
                                    showBigId = videoId;
                                }
                                // The re-layout is requested through MainVideoUtils with delay 0
                                // instead of calling initVideoViews directly.
                                MainVideoUtils.getInstance().postDelayedInitVideoViews(0);
                            }
                        }
                        else
                        {
                            // While enlarged, the chat target is the enlarged user, regardless of
                            // which tile index the coordinates matched.
                            if (showBigId != 0)
                            {
                                videoId = showBigId;
                            }
                            // A tap resolving to the local user opens no chat.
                            if (videoId == MainVideoUtils.getInstance().myVideoId)
                            {

                                return;
                            }
                            // This check uses isGameShow, not the hasGame check used for double
                            // tap.
                            if (GameManager.getInstance().isGameShow())
                            {
                                //游戏界面时不能聊天
                                return;
                            }
                            String uid = String.valueOf(videoId);
                            // friendDetails is keyed by Integer, so the int videoId is used
                            // directly; the chat title is taken from the remark and nickname via
                            // getReplaceNullStr.
                            RoomUserEntity roomUserEntity = RoomUserUtils.getInstance().friendDetails.get(videoId);
                            ChatUtils.start(activity, false, uid, YStringUtils.getReplaceNullStr(roomUserEntity.remark, roomUserEntity.nickname));
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        YLog.e(e);
                    }
                }
            }

            @Override
            public void onClick(float x, float y)
            {
                // super runs first so the base pack's own tap handling happens before the chat
                // path.
                super.onClick(x, y);
                onClick(x, y, false);
            }

            @Override
            public void onDoubleClick(float x, float y)
            {
                // super runs first, then the enlarge toggle path.
                super.onDoubleClick(x, y);
                onClick(x, y, true);
            }

            @Override
            public void onMoveUp()
            {
                // Each swipe runs the base behaviour and then goes to the caller's pack, which may
                // be null.
                super.onMoveUp();
                if (onTouchListenerPack != null)
                {
                    onTouchListenerPack.onMoveUp();
                }
            }

            @Override
            public void onMoveDown()
            {
                super.onMoveDown();
                if (onTouchListenerPack != null)
                {
                    onTouchListenerPack.onMoveDown();
                }
            }

            @Override
            public void onMoveLeft()
            {
                super.onMoveLeft();
                if (onTouchListenerPack != null)
                {
                    onTouchListenerPack.onMoveLeft();
                }
            }

            @Override
            public void onMoveRight()
            {
                super.onMoveRight();
                if (onTouchListenerPack != null)
                {
                    onTouchListenerPack.onMoveRight();
                }
            }
        };
        rlVideoRoot.setOnTouchListener(myOnTouchListenerPack);
    }
    
	/**
	 * Applies the current mode. Entering enlarged mode hides the grid and empties every tile's
	 * video container; leaving it empties flVideoBig. lastShowBig limits both steps to actual mode
	 * changes. Grid mode then rebuilds uidList, lays out and binds the tiles, and reapplies
	 * whisper state. In enlarged mode uidList keeps its previous order, so tap and overlay lookups
	 * still use the last grid mapping.
	 */
	public void initVideoViews() {
		if (showBigId != 0) {
            if (!lastShowBig) {
                llUser.setVisibility(View.GONE);
                llBig.setVisibility(View.VISIBLE);
                // Clearing the tile containers keeps no grid tile holding a rendered view while
                // only the enlarged view is on screen.
                removeAllViews(fls);
                lastShowBig = true;
            }

            // Runs on every call in enlarged mode, not only on the switch, so state changes for
            // the enlarged user are picked up.
            updateBigVideo();
        } else {
            if (lastShowBig) {
                llUser.setVisibility(View.VISIBLE);
                llBig.setVisibility(View.GONE);
                flVideoBig.removeAllViews();
                lastShowBig = false;
            }

            // Rebuilt from scratch each time, so tile order follows RoomUserUtils.uidList order on
            // every refresh.
            uidList.clear();
            ArrayList<Integer> allUidList = RoomUserUtils.getInstance().uidList;

	            // With nobody in joinListVideoId the grid shows only the local user, even if
	            // RoomUserUtils lists others.
	            if (MainVideoUtils.getInstance().joinListVideoId.size() == 0){
	                uidList.add(MainVideoUtils.getInstance().myVideoId + "");
	            }else {
	                for (Integer uid : allUidList) {
	                    uidList.add(uid + "");
	            }
			}

            // The tile count is uidList.size(); updateVideo derives the row layout from it.
            updateVideo(uidList.size());

            // Runs after the tiles are bound because it overrides the friend tips and click
            // listeners that setupVideo set through showFriendTip, so whisper prompts take
            // precedence.
            updateWhisper();
        }
	}

	/**
	 * Resets per-room tile state: forgets dismissed tips, sets every tile container's tag to an
	 * empty string, removes rendered views, and blanks all eight tip texts. It does not touch
	 * uidList, showBigId or visibility.
	 */
	public void clearTag() {

        closeTipList.clear();

        if (fls != null)
        {
            for (FrameLayout fl : fls)
            {
                fl.setTag("");
                fl.removeAllViews();
            }
        }
        for (int i = 0; i < 8; i++) {
            tvFriendTip[i].setText("");
        }
    }

	/**
	 * Lays out allCount tiles. It hides rows 1 to 3 and all eight tiles, then shows the first
	 * allCount tiles. With exactly two users row 0 turns vertical, so both tiles stack in it.
	 * Otherwise rows are horizontal with two tiles each, row i / 2. Example: allCount 5 shows rows
	 * 0, 1 and 2, with tile 4 alone in row 2. The first allCount entries of each per-tile array
	 * are copied into the current arrays for setupVideo.
	 */
	private void updateVideo(int allCount) {
		// Re-shown here because the grid may be entered straight after leaving enlarged mode.
		llUser.setVisibility(View.VISIBLE);
        FrameLayout[] currentFls = new FrameLayout[allCount];
        
        ImageView[] currentIvHeads = new ImageView[allCount];
        TextView[] currentTvNames = new TextView[allCount];
        ImageView[] currentIvSpeakers = new ImageView[allCount];
        ImageView[] currentIvVideos = new ImageView[allCount];
        ImageView[] currentIvAudios = new ImageView[allCount];
        TextView[] currentTvBackgrouds = new TextView[allCount];
        LinearLayout[] currentLlFriendTips = new LinearLayout[allCount];
        MarqueeTextView[] currentTvFriendTips = new MarqueeTextView[allCount];
        ImageView[] currentIvFriendTipCloses= new ImageView[allCount];

        // Reset before the branches so a smaller count than last time leaves no stale rows or
        // tiles visible.
        llItems[0].setVisibility(View.VISIBLE);
        llItems[1].setVisibility(View.GONE);
        llItems[2].setVisibility(View.GONE);
        llItems[3].setVisibility(View.GONE);
        for (int i = 0; i < 8; i++) {
        	rls[i].setVisibility(View.GONE);
        }
		if (allCount==2) {
			// Orientation is set on every call, so going from two users back to three restores the
			// horizontal row.
			llItems[0].setOrientation(LinearLayout.VERTICAL);
			for (int i = 0; i < allCount; i++) {
				currentFls[i] = fls[i];

				currentIvHeads[i] = ivHeads[i];
				currentTvNames[i] = tvNames[i];
				currentIvSpeakers[i] = ivSpeakers[i];
				currentIvVideos[i] = ivVideos[i];
				currentIvAudios[i] = ivAudios[i];
				currentTvBackgrouds[i] = tvBackgrouds[i];
				currentLlFriendTips[i] = llFriendTips[i];
				currentTvFriendTips[i] = tvFriendTip[i];
				currentIvFriendTipCloses[i] = ivFriendTipClose[i];
				rls[i].setVisibility(View.VISIBLE);
			}
			
		} else {
			// Repeats the tile hiding done above; it has no effect on the result.
			llItems[0].setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < 8; i++) {
				rls[i].setVisibility(View.GONE);
			}

			for (int i = 0; i < allCount; i++) {
				// Row index for tile i: tiles 0 and 1 go to row 0, tiles 2 and 3 to row 1, and so
				// on.
				int flag = i / 2;
				if (flag < 4) {
					llItems[flag].setVisibility(View.VISIBLE);
				}
				currentFls[i] = fls[i];
				currentIvHeads[i] = ivHeads[i];
				currentTvNames[i] = tvNames[i];
				currentIvSpeakers[i] = ivSpeakers[i];
				currentIvVideos[i] = ivVideos[i];
				currentIvAudios[i] = ivAudios[i];
				currentTvBackgrouds[i] = tvBackgrouds[i];
				currentLlFriendTips[i] = llFriendTips[i];
				currentTvFriendTips[i] = tvFriendTip[i];
				currentIvFriendTipCloses[i] = ivFriendTipClose[i];
				rls[i].setVisibility(View.VISIBLE);
			}
		}

        // GIF, whisper, cheers and volume views are not passed on; those are driven by uid index
        // from other methods.
        setupVideo(currentFls, currentIvHeads, currentTvNames, currentIvSpeakers, currentIvVideos, currentIvAudios, currentTvBackgrouds,currentLlFriendTips,currentTvFriendTips,currentIvFriendTipCloses);
	}

    /**
     * Binds tile i to uidList[i] in three cases: the local user, a remote user with both a
     * RoomUserEntity and a UserStateEntity, or a remote user missing one of them, which gets a
     * loading label. The tile shows either the rendered stream or a head image with the name, plus
     * the speaker, audio and video icons.
     */
    private void setupVideo(FrameLayout[] currentFls, ImageView[] currentIvHeads, TextView[] currentTvNames, ImageView[] currentIvSpeakers, ImageView[] currentIvVideos, ImageView[] currentIvAudios, TextView[] currentTvBackgrouds, LinearLayout[] currentLlFriendTips, MarqueeTextView[] currentTvFriendTips, ImageView[] currentIvFriendTipCloses)
    {
        YLog.d("setupVideo====>" + uidList.size() + "," + currentFls.length);
        // Read once per pass: MainVideoUtils holds the local id and friend states, and
        // AgoraVideoRoomUtils holds the local camera, mute and mic flags and the render setup
        // calls.
        final MainVideoUtils self = MainVideoUtils.getInstance();
        final AgoraVideoRoomUtils agoraVideoRoomUtils = AgoraVideoRoomUtils.getInstance();
        for (int i = 0; i < currentFls.length; i++)
        {
            String uidStr = uidList.get(i);
            FrameLayout fl = currentFls[i];

            // The local user is recognised by comparing the uid string with UserInfoUtils' uid,
            // not by myVideoId.
            if (uidStr.equals(UserInfoUtils.getUserInfo().getUid()))
            {
            	 currentLlFriendTips[i].setVisibility(View.GONE);
                 //自己
                 if (currentFls.length == 1)
                 {
                     if (agoraVideoRoomUtils.openCamera)
                     {
                         // Checked at each render attempt. The return leaves the whole method, not
                         // just this tile, so tiles after it keep their previous binding until the
                         // next pass.
                         Activity topActivity = ActivityLifecycleCallbacksUtils.getInstance().getTopActivity(0);
                         if (ActivityUtils.isAvailable(topActivity) && topActivity instanceof FuliveSetActivity)
                         {
                             //美颜设置页在最上层时不绑定本地画面
                             return;
                         }
                         agoraVideoRoomUtils.setupLocalVideo(fl, self.myVideoId);
                     }
                     else
                     {
                         fl.removeAllViews();
                     }
                     currentTvBackgrouds[i].setText("");
                     currentTvNames[i].setText("");
                     currentIvVideos[i].setVisibility(View.GONE);
                     currentIvHeads[i].setVisibility(View.GONE);
                     currentIvSpeakers[i].setVisibility(View.GONE);
                     currentIvAudios[i].setVisibility(View.GONE);
                 }
                 else
                 {
                     // Alongside other users, the local tile shows the head and name when the
                     // camera is off, and icons for camera off, muted and mic off.
                     if (agoraVideoRoomUtils.openCamera)
                     {
                         Activity topActivity = ActivityLifecycleCallbacksUtils.getInstance().getTopActivity(0);
                         if (ActivityUtils.isAvailable(topActivity) && topActivity instanceof FuliveSetActivity)
                         {
                             //美颜设置页在最上层时不绑定本地画面
                             return;
                         }
                         agoraVideoRoomUtils.setupLocalVideo(fl, self.myVideoId);
                         currentTvNames[i].setText("");
                         currentIvHeads[i].setVisibility(View.GONE);
                     }
                     else
                     {
                         fl.removeAllViews();
                         currentIvHeads[i].setVisibility(View.VISIBLE);
                         UserInfoUtils.loadHead(currentIvHeads[i]);
                         currentTvNames[i].setText(UserInfoUtils.getUserInfo().getUserName());
                     }
                     currentTvBackgrouds[i].setText("");
                     // Video-off icon shows when the camera is off; speaker icon shows when muted;
                     // audio icon shows when the mic is off.
                     currentIvVideos[i].setVisibility(agoraVideoRoomUtils.openCamera ? View.GONE : View.VISIBLE);
                     currentIvSpeakers[i].setVisibility(agoraVideoRoomUtils.muted ? View.VISIBLE : View.GONE);
                     currentIvAudios[i].setVisibility(agoraVideoRoomUtils.openMic ? View.GONE : View.VISIBLE);
                 }
            }
            else
            {
                // friendDetails is keyed by Integer and hashMap_FriendState by uid string, so the
                // uid is looked up in both forms.
                RoomUserEntity roomUserEntity = RoomUserUtils.getInstance().friendDetails.get(Integer.parseInt(uidStr));
                UserStateEntity userStateEntity = self.hashMap_FriendState.get(uidStr);
                if (roomUserEntity != null && userStateEntity != null)
                {
                    //背景模式
                    if (userStateEntity.isBackground())
                    {
                        fl.removeAllViews();
                        currentTvBackgrouds[i].setText("切出透透");
                        currentTvNames[i].setText(roomUserEntity.nickname);
                        UserInfoUtils.loadHead(currentIvHeads[i], roomUserEntity.icon);
                        currentIvVideos[i].setVisibility(View.GONE);
                        currentTvNames[i].setVisibility(View.VISIBLE);
                        currentIvHeads[i].setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        currentTvBackgrouds[i].setText("");
                        //非背景模式
                        if (!userStateEntity.isOpenCamera())
                        {
                            fl.removeAllViews();
                            currentIvVideos[i].setVisibility(View.VISIBLE);
                            currentTvNames[i].setVisibility(View.VISIBLE);
                            currentIvHeads[i].setVisibility(View.VISIBLE);
                            currentTvNames[i].setText(roomUserEntity.nickname);
                            UserInfoUtils.loadHead(currentIvHeads[i], roomUserEntity.icon);
                        }
                        else
                        {
                            // Falls back to 0 if the uid doesn't parse; the remote stream is bound
                            // by this numeric id.
                            int friendId = 0;
                            try
                            {
                                friendId = Integer.parseInt(uidStr);
                            }
                            catch (Exception e)
                            {
                            }
                            agoraVideoRoomUtils.setupRemoteVideo(fl, friendId);
                            currentIvVideos[i].setVisibility(View.GONE);
                            currentTvNames[i].setText("");
                            currentIvHeads[i].setVisibility(View.GONE);
                        }
                    }
                    // The speaker icon follows isOpenSlience and the audio icon shows when
                    // isOpenAudio is false; both are set whatever the video branch chose.
                    if (!userStateEntity.isOpenSlience())
                    {
                        currentIvSpeakers[i].setVisibility(View.GONE);
                    }
                    else
                    {
                        currentIvSpeakers[i].setVisibility(View.VISIBLE);
                    }
                    if (userStateEntity.isOpenAudio())
                    {
                        currentIvAudios[i].setVisibility(View.GONE);
                    }
                    else
                    {
                        currentIvAudios[i].setVisibility(View.VISIBLE);
                    }
                    // Only remote tiles get a friend tip; the local tile's tip container is hidden
                    // above.
                    showFriendTip(currentLlFriendTips[i], currentTvFriendTips[i], currentIvFriendTipCloses[i], uidStr, userStateEntity.getFriendTip());
                }
                else
                {
                    // Missing profile or state: no stream, a loading label, and the profile head
                    // or the default head.
                    fl.removeAllViews();
                    currentTvBackgrouds[i].setText("正在努力加载中");
                    if (roomUserEntity != null)
                    {
                        currentTvNames[i].setText(roomUserEntity.nickname);
                        currentIvHeads[i].setVisibility(View.VISIBLE);
                        UserInfoUtils.loadHead(currentIvHeads[i], roomUserEntity.icon);
                    }
                    else
                    {
                        currentTvNames[i].setText("");
                        currentIvHeads[i].setVisibility(View.VISIBLE);
                        currentIvHeads[i].setImageResource(R.mipmap.my_default_head);
                    }
                    // Without state the icons and friend tip are left as the previous pass set
                    // them.
                    if (userStateEntity != null)
                    {
                        if (!userStateEntity.isOpenSlience())
                        {
                            currentIvSpeakers[i].setVisibility(View.GONE);
                        }
                        else
                        {
                            currentIvSpeakers[i].setVisibility(View.VISIBLE);
                        }
                        if (userStateEntity.isOpenAudio())
                        {
                            currentIvAudios[i].setVisibility(View.GONE);
                        }
                        else
                        {
                            currentIvAudios[i].setVisibility(View.VISIBLE);
                        }
                        showFriendTip(currentLlFriendTips[i], currentTvFriendTips[i], currentIvFriendTipCloses[i], uidStr, userStateEntity.getFriendTip());
                    }
                }

            }
        }
    }

    /**
     * Shows or hides one tile's friend tip, only when XAppConfig.OPTION is set. An empty tip or a
     * dismissed uid hides the tip and removes both click listeners. Otherwise the text shows;
     * tapping it loads the user's details with a loading dialog and opens the add-friend popup,
     * and the close icon dismisses the tip for that uid until clearTag.
     */
    private void showFriendTip(LinearLayout llFriendTip, MarqueeTextView tvFriendTip, ImageView ivFriendTipClose, String uidStr, String friendTip)
    {
        if (!XAppConfig.OPTION) {
            return;
        }
        // During an active whisper (currentEvent 2) a tip already holding the whisper marker is
        // left alone; both labels updateWhisper writes contain that marker, so a refresh doesn't
        // replace the whisper prompt.
        if (WhisperManager.getInstance().getCurrentWhisper() != null && WhisperManager.getInstance().getCurrentWhisper().currentEvent == 2 && tvFriendTip.getText().toString().contains("悄悄话"))
        {
            return;
        }
        if (TextUtils.isEmpty(friendTip) || closeTipList.contains(uidStr))
        {
            llFriendTip.setVisibility(View.GONE);
            ivFriendTipClose.setVisibility(View.GONE);
            llFriendTip.setOnClickListener(null);
            ivFriendTipClose.setOnClickListener(null);
            tvFriendTip.setText("");
            return;
        }
        llFriendTip.setVisibility(View.VISIBLE);
        ivFriendTipClose.setVisibility(View.VISIBLE);
        tvFriendTip.setText(friendTip);
        llFriendTip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ChatUtils.getFriendUserDetails(uidStr, new RunnablePack()
                {
                    @Override
                    public void work()
                    {
                        // The fetched details arrive through the pack's data; a null result opens
                        // nothing.
                        FriendDetailsEntity detailsEntity = (FriendDetailsEntity) getData();
                        if (detailsEntity != null)
                        {
                            try
                            {
                                // FriendDetailsEntity becomes AddFriendEntity by writing JSON and
                                // reading it back with the same ObjectMapper, so fields carry over
                                // by matching JSON names; the id is then set from the tile's uid.
                                // Any mapping or popup error is logged and nothing is shown.
                                String json = XJsonUtils.getObjectMapper().writeValueAsString(detailsEntity);
                                AddFriendEntity otherData = XJsonUtils.getObjectMapper().readValue(json, AddFriendEntity.class);
                                otherData.setId(uidStr);
                                AddFriendPopup addFriendPopup = new AddFriendPopup(ActivityUtils.asActivity(activity), null);
                                //打开弹窗
                                addFriendPopup.setData(otherData).showSelect(null);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                YLog.e(e);
                            }
                        }
                    }
                }, DialogUtils.getLoad(activity));
            }
        });
        ivFriendTipClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The check keeps the uid in the list once, even after repeated close taps.
                if (!closeTipList.contains(uidStr))
                {
                    closeTipList.add(uidStr);
                }
                llFriendTip.setVisibility(View.GONE);
                tvFriendTip.setText("");
            }
        });
    }


    /**
     * Fills the enlarged view for showBigId with the same three cases as setupVideo: the local
     * user, a remote user with profile and state, or a loading placeholder. Differences: the local
     * user is matched by myVideoId, the local user gets no alone-in-room variant, and the
     * placeholder hides the speaker icon when state exists. The beauty-page return leaves the
     * enlarged view unbound for this pass.
     */
    private void updateBigVideo()
    {
        final MainVideoUtils self = MainVideoUtils.getInstance();
        final AgoraVideoRoomUtils agoraVideoRoomUtils = AgoraVideoRoomUtils.getInstance();
        if (showBigId == MainVideoUtils.getInstance().myVideoId)
        {
            //自己
            if (agoraVideoRoomUtils.openCamera)
            {
                Activity topActivity = ActivityLifecycleCallbacksUtils.getInstance().getTopActivity(0);
                if (ActivityUtils.isAvailable(topActivity) && topActivity instanceof FuliveSetActivity)
                {
                    //美颜设置页在最上层时不绑定本地画面
                    return;
                }
                agoraVideoRoomUtils.setupLocalVideo(flVideoBig, self.myVideoId);
                tvNameBig.setText("");
                ivHeadBig.setVisibility(View.GONE);
            }
            else
            {
                flVideoBig.removeAllViews();
                ivHeadBig.setVisibility(View.VISIBLE);
                UserInfoUtils.loadHead(ivHeadBig);
                tvNameBig.setText(UserInfoUtils.getUserInfo().getUserName());
            }
            tvBackgroudBig.setText("");
            ivVideoBig.setVisibility(agoraVideoRoomUtils.openCamera ? View.GONE : View.VISIBLE);
            ivSpeakerBig.setVisibility(agoraVideoRoomUtils.muted ? View.VISIBLE : View.GONE);
            ivAudioBig.setVisibility(agoraVideoRoomUtils.openMic ? View.GONE : View.VISIBLE);
        }
        else
        {
            // Converted to a string because hashMap_FriendState is keyed by uid string while
            // friendDetails takes the parsed Integer.
            String uidStr = String.valueOf(showBigId);
            RoomUserEntity roomUserEntity = RoomUserUtils.getInstance().friendDetails.get(Integer.parseInt(uidStr));
            UserStateEntity userStateEntity = self.hashMap_FriendState.get(uidStr);
            if (roomUserEntity != null && userStateEntity != null)
            {

                //背景模式
                if (userStateEntity.isBackground())
                {
                    flVideoBig.removeAllViews();
                    tvBackgroudBig.setText("切出透透");
                    tvNameBig.setText(roomUserEntity.nickname);
                    UserInfoUtils.loadHead(ivHeadBig, roomUserEntity.icon);
                    ivVideoBig.setVisibility(View.GONE);
                    tvNameBig.setVisibility(View.VISIBLE);
                    ivHeadBig.setVisibility(View.VISIBLE);
                }
                else
                {
                    tvBackgroudBig.setText("");
                    //非背景模式
                    if (!userStateEntity.isOpenCamera())
                    {
                        flVideoBig.removeAllViews();
                        ivVideoBig.setVisibility(View.VISIBLE);
                        tvNameBig.setVisibility(View.VISIBLE);
                        ivHeadBig.setVisibility(View.VISIBLE);
                        tvNameBig.setText(roomUserEntity.nickname);
                        UserInfoUtils.loadHead(ivHeadBig, roomUserEntity.icon);
                    }
                    else
                    {
                        // Falls back to 0 if the uid doesn't parse; the remote stream is bound
                        // into flVideoBig by this numeric id.
                        int friendId = 0;
                        try
                        {
                            friendId = Integer.parseInt(uidStr);
                        }
                        catch (Exception e)
                        {
                        }
                        agoraVideoRoomUtils.setupRemoteVideo(flVideoBig, friendId);
                        ivVideoBig.setVisibility(View.GONE);
                        tvNameBig.setText("");
                        ivHeadBig.setVisibility(View.GONE);
                    }
                }
                // Same icon rules as the tiles: audio icon when isOpenAudio is false, speaker icon
                // when isOpenSlience is true.
                if (userStateEntity.isOpenAudio())
                {
                    ivAudioBig.setVisibility(View.GONE);
                }
                else
                {
                    ivAudioBig.setVisibility(View.VISIBLE);
                }
                if (!userStateEntity.isOpenSlience())
                {
                    ivSpeakerBig.setVisibility(View.GONE);
                }
                else
                {
                    ivSpeakerBig.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                flVideoBig.removeAllViews();
                tvBackgroudBig.setText("正在努力加载中");
                if (roomUserEntity != null)
                {
                    tvNameBig.setText(roomUserEntity.nickname);
                    ivHeadBig.setVisibility(View.VISIBLE);
                    UserInfoUtils.loadHead(ivHeadBig, roomUserEntity.icon);
                }
                else
                {
                    tvNameBig.setText("");
                    ivHeadBig.setVisibility(View.VISIBLE);
                    ivHeadBig.setImageResource(R.mipmap.my_default_head);
                }
                // Without state, both icons keep whatever was last shown in the enlarged view.
                if (userStateEntity != null)
                {
                    if (userStateEntity.isOpenAudio())
                    {
                        ivAudioBig.setVisibility(View.GONE);
                    }
                    else
                    {
                        ivAudioBig.setVisibility(View.VISIBLE);
                    }
                    ivSpeakerBig.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Empties each given container, which drops any rendered stream view it held.
     */
    private void removeAllViews(FrameLayout[] currentFls)
    {
        for (FrameLayout fl : currentFls)
        {
            fl.removeAllViews();
        }
    }

    /**
     * Applies whisper state only while the current whisper's currentEvent is 2; otherwise nothing
     * changes here, and teardown is left to endWhisper. Participants (sender or receiver) keep
     * hearing each other, mute every other tile's remote audio and show its whisper overlay, and
     * get an exit prompt on the partner's tile. Bystanders mute both participants and label their
     * tiles. Tiles are found by uid string through uidList.
     */
    @Override
    public void updateWhisper()
    {
        Whisper whisper = WhisperManager.getInstance().getCurrentWhisper();
        if (whisper != null && whisper.currentEvent == 2)
        {//悄悄话进行中
            // The sender's view: the whisper target is the receiver, toUid.
            if (UserInfoUtils.getUserInfo().getUid().equals(whisper.senderUid + ""))
            {
                // Called once per refresh before the per-tile pass, for sender and receiver alike.
                AgoraVideoRoomUtils.getInstance().setAudio(false);
                for (int i = 0; i < uidList.size(); i++)
                {
                    String uid = uidList.get(i);
                    // Own tile: no overlay, no tip, no listeners.
                    if (uid.equals(UserInfoUtils.getUserInfo().getUid()))
                    {
                        flWhisper[i].setVisibility(View.GONE);
                        llFriendTips[i].setVisibility(View.GONE);
                        tvFriendTip[i].setText("");
                        ivFriendTipClose[i].setOnClickListener(null);
                        llFriendTips[i].setOnClickListener(null);
                    }
                    else if (uid.equals(whisper.toUid + ""))
                    {
                        // With Agora's muteRemoteAudioStream, false keeps the partner's audio
                        // playing; the tip and close icon both open a confirm dialog whose confirm
                        // button sends the whisper finish.
                        AgoraVideoRoomUtils.getInstance().mRtcEngine.muteRemoteAudioStream(Integer.parseInt(uid), false);
                        llFriendTips[i].setVisibility(View.GONE);
                        flWhisper[i].setVisibility(View.GONE);
                        llFriendTips[i].setVisibility(View.VISIBLE);
                        tvFriendTip[i].setText("悄悄话中，点击退出");
                        ivFriendTipClose[i].setVisibility(View.VISIBLE);
                        ivFriendTipClose[i].setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                WhisperManager.getInstance().showWhisperDialg("悄悄话", "确定关闭悄悄话吗", UserInfoUtils.getUserInfo().getUserHead(), "确定", "取消", new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        WhisperManager.getInstance().sendFinishWhisper();
                                    }
                                }, null);
                            }
                        });
                        llFriendTips[i].setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                WhisperManager.getInstance().showWhisperDialg("悄悄话", "确定关闭悄悄话吗", UserInfoUtils.getUserInfo().getUserHead(), "确定", "取消", new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        WhisperManager.getInstance().sendFinishWhisper();
                                    }
                                }, null);
                            }
                        });
                    }
                    else
                    {
                        // Every tile other than self and the partner is muted with Agora's
                        // muteRemoteAudioStream and covered by the whisper overlay.
                        AgoraVideoRoomUtils.getInstance().mRtcEngine.muteRemoteAudioStream(Integer.parseInt(uid), true);
                        llFriendTips[i].setVisibility(View.GONE);
                        tvFriendTip[i].setText("");
                        flWhisper[i].setVisibility(View.VISIBLE);
                        ivFriendTipClose[i].setOnClickListener(null);
                        llFriendTips[i].setOnClickListener(null);
                    }
                }
            }
            else if (UserInfoUtils.getUserInfo().getUid().equals(whisper.toUid + ""))
            {
                AgoraVideoRoomUtils.getInstance().setAudio(false);
                for (int i = 0; i < uidList.size(); i++)
                {
                    String uid = uidList.get(i);
                    if (uid.equals(UserInfoUtils.getUserInfo().getUid()))
                    {
                        flWhisper[i].setVisibility(View.GONE);
                        llFriendTips[i].setVisibility(View.GONE);
                        tvFriendTip[i].setText("");
                        ivFriendTipClose[i].setOnClickListener(null);
                        llFriendTips[i].setOnClickListener(null);
                    }
                    else if (uid.equals(whisper.senderUid + ""))
                    {
                        // Keeps the sender's audio playing and puts the exit prompt on the
                        // sender's tile.
                        AgoraVideoRoomUtils.getInstance().mRtcEngine.muteRemoteAudioStream(Integer.parseInt(uid), false);
                        flWhisper[i].setVisibility(View.GONE);
                        llFriendTips[i].setVisibility(View.VISIBLE);
                        tvFriendTip[i].setText("悄悄话中，点击退出");
                        ivFriendTipClose[i].setVisibility(View.VISIBLE);
                        ivFriendTipClose[i].setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                WhisperManager.getInstance().showWhisperDialg("悄悄话", "确定关闭悄悄话吗", UserInfoUtils.getUserInfo().getUserHead(), "确定", "取消", new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        WhisperManager.getInstance().sendFinishWhisper();
                                    }
                                }, null);
                            }
                        });
                        llFriendTips[i].setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                WhisperManager.getInstance().showWhisperDialg("悄悄话", "确定关闭悄悄话吗", UserInfoUtils.getUserInfo().getUserHead(), "确定", "取消", new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        WhisperManager.getInstance().sendFinishWhisper();
                                    }
                                }, null);
                            }
                        });
                    }
                    else
                    {
                        // Third parties are muted and covered with the whisper overlay, as on the
                        // sender's side.
                        AgoraVideoRoomUtils.getInstance().mRtcEngine.muteRemoteAudioStream(Integer.parseInt(uid), true);
                        llFriendTips[i].setVisibility(View.GONE);
                        tvFriendTip[i].setText("");
                        flWhisper[i].setVisibility(View.VISIBLE);
                        ivFriendTipClose[i].setOnClickListener(null);
                        llFriendTips[i].setOnClickListener(null);
                    }
                }
            }
            else
            {
                // Bystanders mute both participants by their numeric uids, whether or not those
                // users have a tile.
                AgoraVideoRoomUtils.getInstance().mRtcEngine.muteRemoteAudioStream(whisper.senderUid, true);
                AgoraVideoRoomUtils.getInstance().mRtcEngine.muteRemoteAudioStream(whisper.toUid, true);
                for (int i = 0; i < uidList.size(); i++)
                {
                    // Both participants' tiles get the overlay and a fixed label with no close
                    // icon or listeners; every other tile is cleared.
                    if (uidList.get(i).equals(whisper.senderUid + "") || uidList.get(i).equals(whisper.toUid + ""))
                    {
                        flWhisper[i].setVisibility(View.VISIBLE);
                        llFriendTips[i].setVisibility(View.VISIBLE);
                        tvFriendTip[i].setVisibility(View.VISIBLE);
                        tvFriendTip[i].setText("两人悄悄话中......");
                        ivFriendTipClose[i].setVisibility(View.GONE);
                        ivFriendTipClose[i].setOnClickListener(null);
                        llFriendTips[i].setOnClickListener(null);
                    }
                    else
                    {
                        llFriendTips[i].setVisibility(View.GONE);
                        tvFriendTip[i].setText("");
                        flWhisper[i].setVisibility(View.GONE);
                        ivFriendTipClose[i].setOnClickListener(null);
                        llFriendTips[i].setOnClickListener(null);
                    }
                }
            }
        }
    }

    /**
     * Hides the whisper overlays, tips and close icons on all eight tiles, then calls
     * initVideoViews so setupVideo restores the normal friend tips. Remote audio mutes set during
     * the whisper are not reverted here. In enlarged mode initVideoViews does not rebind the
     * tiles, so their tips stay hidden until the next grid refresh.
     */
    @Override
    public void endWhisper()
    {
        for (int i = 0; i < 8; i++)
        {
            flWhisper[i].setVisibility(View.GONE);
            llFriendTips[i].setVisibility(View.GONE);
            ivFriendTipClose[i].setVisibility(View.GONE);
        }
        initVideoViews();
    }

    /**
     * Plays an expression on the tile of entity.toUid, or on rlGifBig when that uid is the local
     * user. If toUid is in no tile, nothing plays. The GIF is a full-size overlay that plays once
     * and is removed after one loop's duration, and the matching sound starts with it. The method
     * returns after the first match.
     */
    @Override
    public void receive(Expression entity)
    {
        if (entity != null)
        {
            // A cached local expression is loaded from its GIF file and its sound is played by the
            // voice id it got when loaded. Otherwise the built-in resource and its voice id are used.
            LocalExpression expression = ExpressionCache.getInstance().getLocalExpression(entity.expressionId);
            if (expression != null)
            {
                // The local user's expressions go to the shared rlGifBig overlay rather than to a
                // tile.
                if (!UserInfoUtils.getUserInfo().getUid().equals(entity.toUid + ""))
                {
                    for (int i = 0; i < uidList.size(); i++)
                    {
                        if (uidList.get(i).equals(entity.toUid + ""))
                        {
                            GifImageView gifImageView = new GifImageView(activity);
                            gifImageView.setImageURI(Uri.fromFile(new File(expression.gifPath)));
                            // The cast relies on the GIF view having decoded the file into a
                            // GifDrawable.
                            final GifDrawable gifDrawable = (GifDrawable) gifImageView.getDrawable();
                            gifDrawable.setLoopCount(1);
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
                            gifImageView.setLayoutParams(lp);
                            rlGifs[i].addView(gifImageView);
                            // The delay equals one loop's duration, so removal lines up with the
                            // end of the single play; the parent check allows for the view having
                            // already been removed.
                            gifImageView.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (gifImageView.getParent() != null)
                                    {
                                        ((ViewGroup) gifImageView.getParent()).removeView(gifImageView);
                                    }
                                }
                            }, gifDrawable.getDuration());
                            // Cached expressions play through playSound2 with their stored voice
                            // id; built-in ones use playSound.
                            SoundPoolUtils.getInstance().playSound2(expression.voiceId);
                            gifDrawable.start();
                            return;
                        }
                    }
                }
                else
                {
                    //发给自己的表情
                    GifImageView gifImageView = new GifImageView(activity);
                    gifImageView.setImageURI(Uri.fromFile(new File(expression.gifPath)));
                    final GifDrawable gifDrawable = (GifDrawable) gifImageView.getDrawable();
                    gifDrawable.setLoopCount(1);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
                    gifImageView.setLayoutParams(lp);
                    rlGifBig.addView(gifImageView);
                    gifImageView.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (gifImageView.getParent() != null)
                            {
                                ((ViewGroup) gifImageView.getParent()).removeView(gifImageView);
                            }
                        }
                    }, gifDrawable.getDuration());
                    SoundPoolUtils.getInstance().playSound2(expression.voiceId);
                    gifDrawable.start();
                    return;
                }
            }
            else
            {
                // Built-in expression: the GIF comes from its resource id, with the same overlay,
                // one-time play and removal as the cached path.
                DefaultExpression defaultExpression = ExpressionCache.getInstance().getDefaultExpression(entity.expressionId);
                if (!UserInfoUtils.getUserInfo().getUid().equals(entity.toUid + ""))
                {
                    for (int i = 0; i < uidList.size(); i++)
                    {
                        if (uidList.get(i).equals(entity.toUid + ""))
                        {
                            GifImageView gifImageView = new GifImageView(activity);
                            gifImageView.setImageResource(defaultExpression.gifPath);
                            final GifDrawable gifDrawable = (GifDrawable) gifImageView.getDrawable();
                            gifDrawable.setLoopCount(1); //只播放一次
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
                            gifImageView.setLayoutParams(lp);
                            rlGifs[i].addView(gifImageView);
                            gifImageView.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (gifImageView.getParent() != null)
                                    {
                                        ((ViewGroup) gifImageView.getParent()).removeView(gifImageView);
                                    }
                                }
                            }, gifDrawable.getDuration());
                            SoundPoolUtils.getInstance().playSound(defaultExpression.voiceId);
                            gifDrawable.start();
                            return;
                        }
                    }
                }
                else
                {
                    //发给自己的表情
                    GifImageView gifImageView = new GifImageView(activity);
                    gifImageView.setImageResource(defaultExpression.gifPath);
                    final GifDrawable gifDrawable = (GifDrawable) gifImageView.getDrawable();
                    gifDrawable.setLoopCount(1); //只播放一次
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
                    gifImageView.setLayoutParams(lp);
                    rlGifBig.addView(gifImageView);
                    gifImageView.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (gifImageView.getParent() != null)
                            {
                                ((ViewGroup) gifImageView.getParent()).removeView(gifImageView);
                            }
                        }
                    }, gifDrawable.getDuration());
                    SoundPoolUtils.getInstance().playSound(defaultExpression.voiceId);
                    gifDrawable.start();
                    return;
                }
            }
        }
    }

    /**
     * Redraws cheers borders: first clears the border image on every bound tile, then gives the
     * sender border to each tile whose uid appears in cheers.players with state 1. A null cheers
     * just clears them all. Example: players {101, state 1} and {102, state 0} with uidList
     * ["101","102"] border only tile 0.
     */
    @Override
    public void updateCheers(Cheers cheers)
    {
        for (int i = 0; i < uidList.size(); i++)
        {
        	ivCheers[i].setImageDrawable(null);
        }
    	if (cheers!=null) {
    		 for (int i = 0; i < uidList.size(); i++)
    	     {
    			 String uid = uidList.get(i);
    			for (int j = 0; j < cheers.players.size(); j++) {
    				CheersPlayer player= cheers.players.get(j);
    				// player.uid is compared as a string because uidList holds strings; the inner
    				// loop stops at the first matching player.
    				if (uid.equals(player.uid+"")&&player.state==1) {
    					ivCheers[i].setImageResource(R.mipmap.border_sender);
    					break;
					}
    			}
    	     }
		}
    }

    /**
     * On a completed cheers, plays the cheers sound and shows a full-size cheers GIF on rlGifBig,
     * loaded by Glide to play once. The image view is cleared and removed after a fixed 3000 ms,
     * independent of the GIF's length; rlGifBig itself stays visible afterwards.
     */
    @Override
    public void successCheers()
    {
        SoundPoolUtils.getInstance().playSound(SoundPoolUtils.CHEERS);

        rlGifBig.setVisibility(View.VISIBLE);
        final ImageView ivGift = new ImageView(activity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
        ivGift.setLayoutParams(lp);
        rlGifBig.addView(ivGift);
        GlideUtils.loadGifOnce(R.mipmap.cheers, ivGift);
        // The drawable is released before the view is removed from rlGifBig.
        ivGift.postDelayed(() -> {
            ivGift.setImageDrawable(null);
            rlGifBig.removeView(ivGift);
        }, 3000);
    }
}
