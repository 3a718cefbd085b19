package com.seldator.space;

public final class R {

    public static final class string {

        public static final int unable_to_connect=2131296368;
        public static final int unable_to_get_loaction=2131296396;
        
    	public static final int user_name=2131296359;
    
    	public static final int update_contact_list=2131296551;
    	public static final int update_black_list=2131296552;
    	public static final int update_groups=2131296553;
    	public static final int update_contact_list_failed=2131296554;
    	public static final int update_black_list_failed=2131296555;
    	public static final int update_groups_failed=2131296556;
    	


        public static final int welfare_first = 2131297126;
        
        public static final int updated_at=2131296952;
        public static final int updated_just_now=2131296953;
    	
    	public static final int userinfotip=2131297014;
   

        public static final int use_login_button=2131296688;
        public static final int whatsapp=2131296669;
        public static final int wechat=2131296635;
        public static final int wechatmoments=2131296636;
        public static final int wechatfavorite=2131296637;
        public static final int twitter=2131296639;
        public static final int youdao=2131296648;
        public static final int vkontakte=2131296658;
        public static final int yixin=2131296660;
        public static final int yixinmoments=2131296661;
        public static final int tumblr=2131296656;

        public static final int weibo_oauth_regiseter = 2131296616;
        public static final int weibo_upload_content = 2131296618;
        public static final int wechat_client_inavailable = 2131296619;
        public static final int yixin_client_inavailable = 2131296624;
        public static final int whatsapp_client_inavailable = 2131296628;
        public static final int website = 2131296617;
        public static final int welfare = 2131296697;
        public static final int weixin = 2131297016;
        public static final int weixinfrds = 2131297017;


        public static final int yangshengqi = 2131296327;
        public static final int you_are_group = 2131296409;

        public static final int voice = 2131296298;
        public static final int video = 2131296300;
        public static final int voice_prefix = 2131296303;
        public static final int voice_call = 2131296304;
        public static final int video_call = 2131296305;
        public static final int wallet = 2131296742;

        public static final int user_agreement=2131296812;
        
       
        public static final int upgrade_tip = 2131296817;

        public static final int user_card = 2131296270;
  
        public static final int uploadpicerror = 2131297144;

        public static final int uservalid = 2131296752;
        public static final int usernamemodifyctl = 2131296992;
        public static final int usernamemodifyctl1 = 2131296993;
        public static final int usernamemodify = 2131296991;
    }



    public static final class style {

        public static final int AppTheme=2131361792;
        public static final int AnimFade=2131361796;
        public static final int AnimFade2=2131361797;
        public static final int AnimBottom=2131361798;
        public static final int AnimTop=2131361799;
        public static final int AnimTop2=2131361800;
        public static final int AnimHead=2131361801;
        public static final int nornal_style = 2131361805;

        public static final int MyDialogStyle=2131361806;
        public static final int MyDialogStyleBottom=2131361808;
        public static final int MyDialogStyleTop=2131361809;
        public static final int MyAlertDialog=2131361807;
        public static final int HeadScale=2131361810;
        public static final int devide_line_eee=2131361811;

        public static final int bottom_line_edit_text_style=2131361812;

        public static final int RightLine=2131361849;

        public static final int ActivityDialogStyle=2131361852;
        public static final int Anim_style=2131361802;
        public static final int Anim_style2=2131361803;
        public static final int AppBaseTheme=2131361813;
        public static final int AppSplash=2131361814;
        public static final int AvatarIcon=2131361827;
        public static final int AvatarIcon1=2131361829;
        public static final int BackButton=2131361822;
        public static final int Button1=2131361832;
        public static final int Button11=2131361833;
        public static final int Button4=2131361834;
        public static final int Button5=2131361835;
        public static final int Button6=2131361836;
        public static final int ButtonBar=2131361854;
        public static final int ButtonBarButton=2131361855;
        public static final int CheckBox=2131361816;
        public static final int CheckBox2=2131361817;
        public static final int CheckedTextView1=2131361837;
        public static final int ClickableLinearLayout=2131361839;
        public static final int ClickableTextView=2131361840;
        public static final int DialogAnimation=2131361815;
        public static final int FullLine=2131361848;
        public static final int FullscreenTheme=2131361853;
        public static final int GridPasswordView=2131361860;
        public static final int GridPasswordView_Divider=2131361863;
        public static final int GridPasswordView_EditText=2131361862;
        public static final int GridPasswordView_TextView=2131361861;
        public static final int Header=2131361846;
        public static final int ImgIcon1=2131361830;
        public static final int InputTitle=2131361841;
        public static final int InputWithBorder=2131361843;
        public static final int InputWithSearch=2131361844;
        public static final int InputWithoutBorder=2131361842;
        public static final int Line=2131361847;
        public static final int LinkIcon=2131361828;
        public static final int LinkedTextView=2131361831;
        public static final int MessageDialog=2131361850;
        public static final int MessageDialogCopy=2131361851;
        public static final int PagePadding=2131361819;
        public static final int PopDialog=2131361818;
        public static final int TimeInfo=2131361845;
        public static final int TitleBar=2131361820;
        public static final int TitleButton=2131361838;
        public static final int TitleImageButton=2131361826;
        public static final int TitleRightButton=2131361823;
        public static final int TitleRightButton2=2131361824;
        public static final int TitleRightButton3=2131361825;
        public static final int TitleText=2131361821;
        public static final int Translucent_NoTitle=2131361856;
        public static final int Transparent_Textview=2131361857;
        public static final int chat_content_date_style=2131361793;
        public static final int chat_text_date_style=2131361795;
        public static final int chat_text_name_style=2131361794;
        public static final int horizontal_slide=2131361804;
        public static final int ppw_mystyle=2131361859;
        public static final int ppw_text_style=2131361858;
      
    }

    public static final class styleable {
   

        public static final int[] PullToRefresh = { 
            2130772002, 2130772003, 2130772004, 2130772005, 
            2130772006, 2130772007, 2130772008, 2130772009, 
            2130772010, 2130772011, 2130772012, 2130772013, 
            2130772014, 2130772015, 2130772016, 2130772017, 
            2130772018, 2130772019, 2130772020
        };
 
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        
        public static final int[] GIF = {2130772001 };
  
        public static final int GIF_autoplay = 0;
      
   
        public static final int[] roundedimageview = {
            2130772021, 2130772022, 
            2130772023
        };
        public static final int roundedimageview_border_thickness = 0;
        public static final int roundedimageview_border_inside_color = 1;
        public static final int roundedimageview_border_outside_color = 2;
        public static final int[] SatelliteMenu = {
        	2130772024, 2130772025,
            2130772026, 2130772027,
            2130772028
        };
        public static final int SatelliteMenu_expandDuration = 0;
        public static final int SatelliteMenu_closeOnClick = 1;
        public static final int SatelliteMenu_totalSpacingDegree = 2;
        public static final int SatelliteMenu_satelliteDistance = 3;
        public static final int SatelliteMenu_mainImage = 4;
        public static final int[] CircleImageView = {
                2130772029, 2130772030, 2130772031, 2130772032
        };
        public static final int CircleImageView_civ_border_width = 0;
        public static final int CircleImageView_civ_border_color = 1;
        public static final int CircleImageView_civ_border_overlay = 2;
        public static final int CircleImageView_civ_fill_color = 3;

        public static final int[] DragSortListView = {
                2130772033, 2130772034, 2130772035, 2130772036, 2130772037,
                2130772038, 2130772039, 2130772040, 2130772041, 2130772042,
                2130772043, 2130772044, 2130772045, 2130772046, 2130772047,
                2130772048, 2130772049, 2130772050
        };
        public static final int DragSortListView_collapsed_height = 0;
        public static final int DragSortListView_drag_scroll_start = 1;
        public static final int DragSortListView_max_drag_scroll_speed = 2;
        public static final int DragSortListView_float_background_color = 3;
        public static final int DragSortListView_remove_mode = 4;
        public static final int DragSortListView_track_drag_sort = 5;
        public static final int DragSortListView_float_alpha = 6;
        public static final int DragSortListView_slide_shuffle_speed = 7;
        public static final int DragSortListView_remove_animation_duration = 8;
        public static final int DragSortListView_drop_animation_duration = 9;
        public static final int DragSortListView_drag_enabled = 10;
        public static final int DragSortListView_sort_enabled = 11;
        public static final int DragSortListView_remove_enabled = 12;
        public static final int DragSortListView_drag_start_mode = 13;
        public static final int DragSortListView_drag_handle_id = 14;
        public static final int DragSortListView_fling_handle_id = 15;
        public static final int DragSortListView_click_remove_id = 16;
        public static final int DragSortListView_use_default_controller = 17;

        public static final int[] EaseChatExtendMenu = {2130771985};
        public static final int EaseChatExtendMenu_numColumns = 0;

        public static final int[] EaseChatMessageList = {
                2130771968, 2130771969, 2130771970, 2130771971
        };
        public static final int EaseChatMessageList_msgListMyBubbleBackground = 0;
        public static final int EaseChatMessageList_msgListOtherBubbleBackground = 1;
        public static final int EaseChatMessageList_msgListShowUserAvatar = 2;
        public static final int EaseChatMessageList_msgListShowUserNick = 3;

        public static final int[] EaseContactList = {
                2130771978, 2130771979, 2130771980, 2130771981, 2130771982
        };
        public static final int EaseContactList_ctsListPrimaryTextColor = 0;
        public static final int EaseContactList_ctsListPrimaryTextSize = 1;
        public static final int EaseContactList_ctsListShowSiderBar = 2;
        public static final int EaseContactList_ctsListInitialLetterBg = 3;
        public static final int EaseContactList_ctsListInitialLetterColor = 4;

        public static final int[] EaseConversationList = {
                2130771972, 2130771973, 2130771974, 2130771975, 2130771976,
                2130771977
        };
        public static final int EaseConversationList_cvsListPrimaryTextColor = 0;
        public static final int EaseConversationList_cvsListSecondaryTextColor = 1;
        public static final int EaseConversationList_cvsListTimeTextColor = 2;
        public static final int EaseConversationList_cvsListPrimaryTextSize = 3;
        public static final int EaseConversationList_cvsListSecondaryTextSize = 4;
        public static final int EaseConversationList_cvsListTimeTextSize = 5;

        public static final int[] EaseEmojiconMenu = {2130771983, 2130771984};
        public static final int EaseEmojiconMenu_bigEmojiconRows = 0;
        public static final int EaseEmojiconMenu_emojiconColumns = 1;

        public static final int[] EaseSwitchButton = {2130771990, 2130771991, 2130771992};
        public static final int EaseSwitchButton_switchOpenImage = 0;
        public static final int EaseSwitchButton_switchCloseImage = 1;
        public static final int EaseSwitchButton_switchStatus = 2;

        public static final int[] EaseTitleBar = {2130771986, 2130771987, 2130771988, 2130771989};
        public static final int EaseTitleBar_titleBarTitle = 0;
        public static final int EaseTitleBar_titleBarLeftImage = 1;
        public static final int EaseTitleBar_titleBarRightImage = 2;
        public static final int EaseTitleBar_titleBarBackground = 3;

        public static final int[] gridPasswordView = {
                2130771993, 2130771994, 2130771995, 2130771996, 2130771997,
                2130771998, 2130771999, 2130772000
        };
        public static final int gridPasswordView_textColor = 0;
        public static final int gridPasswordView_textSize = 1;
        public static final int gridPasswordView_lineColor = 2;
        public static final int gridPasswordView_gridColor = 3;
        public static final int gridPasswordView_lineWidth = 4;
        public static final int gridPasswordView_passwordLength = 5;
        public static final int gridPasswordView_passwordTransformation = 6;
        public static final int gridPasswordView_passwordType = 7;
    };

}
