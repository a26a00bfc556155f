/*
 * Holds the relative request paths the app sends to its server, each made of a controller name, an
 * exclamation mark and a method name ending in .action. Each value is appended to a server base
 * address, as Constant.USER_PROTOCOL does with URL_USER_PROTOCOL. As static final String literals
 * they are compile-time constants inlined into the classes that read them, so changing one means
 * rebuilding those classes. Some names share one value, so editing one constant of such a pair
 * leaves the other on the old path.
 */
package abe.util;

public class APIs {
	/*用户手机号获取验证码*/
	public static final String GET_CHECKNUM_ACTION="sendsms!sendsms.action";
	/*版本更新*/
	public static final String VERSION_UPDATE="version!verifyVersion.action";
	/*用户手机登录*/
	public static final String ACTION_USER_LOGIN="userphone!login.action";
	/*用户忘记密码时登录*/
	public static final String ACTION_FORGOTPW_RESET="userphone!ForgotPassword.action";
	/*用户手机忘记密码*/
	public static final String ACTION_USER_FORGOTPW="userphone!resetPwd.action";
	/*用户手机注册*/
	public static final String ACTION_USER_REGISTER="userphone!register.action";
	/*用户手机实名身份验证信息*/
	public static final String ACTION_USER_REALAUTH="userphone!attestation.action";
	/*用户验证登录密码*/
	public static final String ACTION_USER_VARIFYLOGIN="userphone!verifyPwd.action";
	/*修改用户登录密码*/
	public static final String ACTION_USER_RESETPW="userphone!updatePwd.action";
	/*提交行程订单*/
	public static final String ORDER_SAVE_ACTION="demand!saveOrder.action";
	/*取消行程订单*/
	public static final String CANCEL_ORDER_ACTION="demand!cancelOrder.action";
	/*获取订单列表*/
	public static final String GET_MYORDERS_ACTION ="demand!getOrderList.action";
	/*订单详细信息请求路径*/
	public static final String GET_ORDERDETAILS_ACTION="demand!getTravel.action";
	/*行程详细信息请求路径*/
	public static final String GET_TRAVELDETAILS_ACTION="demand!getTravelDetail.action";
	/*用户个人信息获取地址*/
	public static final String GET_USERDETAILS_ACTION="userphone!getUserDetail.action";
	/*行程列表获取地址*/
	public static final String GET_TRAVEL_ACTION="demand!getTravelList.action";
	/*获取行程账单列表*/
	public static final String GET_TRAVELBILLDETAILLIST_ACTION="demand!getBillDetailList.action";
	/*获取订单账单列表*/
	public static final String GET_BILLDETAILS_ACTION="bill!billDeDetails.action";
	/*支付订单账单*/
	public static final String PAY_BILL="bill!phonePay.action";
	/*支付订单*/
	public static final String PAY_ORDER_BILL = "bill!getBilling.action";
	/*取消微信支付订单*/
	public static final String CANCEL_WX_PAY_ORDER = "bill!closeOrder.action";
	/*工号认证地址*/
	public static final String USER_PHONE_AUTHEN="userphone!authentication.action";
	/**
	 * Avatar read and update sit under the userphone controller, like the login and password paths
	 * above, and differ only in method name.
	 */
	public static final String GET_AVATAR="userphone!getUserAvatar.action";
	public static final String UPDATE_AVATAR="userphone!updateAvatar.action";
	/**
	 * Nickname update is another userphone method, kept beside the avatar pair.
	 */
	public static final String UPDATE_NIKENAME = "userphone!updateNikeName.action";
	/*获取查询公告*/
	public static final String GET_STATUS_INFO = "upload!getStatus.action";
	/*获取审核结果*/
	public static final String GET_APPROVE_ACTION = "userphone!approveeStatus.action";
	
	/*获取运营空间列表*/
	public static final String OBTAION_SPACE_LIST = "rbacGroup!toObtainOperatingSpace.action";
	/*上传图片*/
	public static final String UPLOAD_ID_ACTION = "upload!uploadCard.action";
	/*获取授权信息合集*/
	public static final String ACCREDIT_USER_MATERIAL = "userphone!accreditUserMaterial.action";
	/*获取GPS地址*/
	public static final String ACCREDIT_GPS = "useCar!accreditGPS.action";
	/*保存反馈信息*/
	public static final String ACCREDIT_SAVEFEEDBACK = "feedback!saveFeedBack.action";
	/*查询反馈列表*/
	public static final String ACCREDIT_QUERYFEEDBACK = "feedback!queryFeedBackList.action";
	/*查询反馈会话列表*/
	public static final String ACCREDIT_QUERYFEEDBACKSESSION = "feedback!queryFeedBackSessionList.action";
	/*获取客服电话*/
	public static final String ACCREDIT_SERVICEPHONE = "demand!getServicePhone.action";
	
	public static final String GET_PACKAGE_LIST = "ces";

	/**
	 * This path lives under the upload controller, which also serves the status, card upload and
	 * document-list paths in this class.
	 */
	public static final String GET_USER_POWER = "upload!getPrivilegeList.action";
	/**
	 * Same value as LIAN_GET_SEVER_PRODUCITON, so both must change together if the server path
	 * moves.
	 */
	public static final String GET_SEVER_PRODUCITON = "demand!searchDefaultContract.action";
	
	/**
	 * The station lookups from here through SEARCH_IS_PLACE_ORDER all use the demand controller
	 * and differ only in method name.
	 */
	public static final String SEARCH_STATION_LIST = "demand!searchStationList.action";
	public static final String SEARCH_NEWESTSTATION_LIST = "demand!searchNewestStationDate.action";//最新的站点数据
	public static final String SEARCH_AVAILABLE_NEWESTSTATION = "demand!queryAvailableCarAndLocusById.action";//检查最新的epc站点
	public static final String SEARCH_RECENTLY_STATION = "demand!searchRecentlyStation.action";
	public static final String FIND_STATION_LIST = "demand!findStationList.action";
	/*客感查询最新的空间的车站点列表*/
	public static final String SEARCH_AVAILABLE_RESOURCE = "demand!searchAvailableResource.action";
	public static final String SEARCH_IS_PLACE_ORDER = "demand!searchIsPlaceOrder.action";
	/*使用中获取主动请求车的地址*/
	public static final String GET_CAR_GPS = "demand!getCarGps.action";
	
	/**
	 * The three credit paths share the userCredit controller.
	 */
	public static final String CREDIT_USER_DETAIL = "userCredit!queryCreditLineDetail.action";
	public static final String TRANSFER_BACK = "userCredit!withdrawCredit.action";
	public static final String PAY_BILL_CREDIT_LINE = "userCredit!payBillUseCreditLine.action";
	/*点火密码是否存在*/
	public static final String CHECK_FIRE_PWD = "userphone!checkPinExist.action";
	
	/**
	 * Same value as CHECK_FIRE_PWD, so either constant reaches the same server method.
	 */
	public static final String DIANHUO_PIN_EXIST = "userphone!checkPinExist.action";
	/*首次设置点火密码*/
	public static final String FIRST_FIRE_PWD = "userphone!saveInitPin.action";
	/*修改点火密码*/
	public static final String UPDATE_FIRE_PWD = "userphone!updatePin.action";
	/*点火*/
	public static final String FIRE = "demand!startCar.action";
	/*还车*/
	public static final String GIVE_BACK = "demand!gobackCar.action";

	/**
	 * The only path here under the productPhone controller.
	 */
	public static final String BUY_PRODUCT = "productPhone!getCanBuyProduct.action";
	
	/**
	 * A demand method, while most of the contract paths below use the SigningUrl controller.
	 */
	public static final String BUY_CHOUSE_TRAVEL = "demand!chooseSigning.action";
	/*抢车*/
	public static final String OPERATE_CAR = "useCar!operateCar.action";
	/*查询用户的车证信息*/
	public static final String GET_USER_CHECKPTS = "SourcedataUrl!getSourcedataByOperatorid.action";
	/*上传车证认证*/
	public static final String COMMIT_USER_CHECKPTS = "travelUrl!uploadcheck.action";
	/*开车门*/
	public static final String OPEN_DOOR = "demand!openCarDoor.action";
	/*微信充值订单*/
	public static final String RECHARGE_ACTION_ORDER = "recharge!payRechageOrder.action";
	/*微信充值继续支付*/
	public static final String RECHARGE_CONTINUE_ORDER = "recharge!continueRecharge.action";
	/*微信充值取消订单*/
	public static final String RECHARGE_CANCEL_ACTION_ORDER = "recharge!cancelRechargeOrder.action";
	
	/**
	 * First of the SigningUrl paths. AUTH_TICATION just below repeats the value of
	 * USER_PHONE_AUTHEN.
	 */
	public static final String CONTRACT_DETAIL = "SigningUrl!getSigningDetail.action";
	//获取可用车夹
	public static final String BUY_CANUSE = "SigningUrl!getCanUseSigning.action";
	//实名认证
	public static final String AUTH_TICATION = "userphone!authentication.action";
	/*用户退出登录*/
	public static final String USER_LOGOUT = "userphone!logout.action";
	//获取账单
	public static final String GET_USER_BILLS = "bill!historyBill.action";
	//联动车夹获取缺省车夹
	public static final String LIAN_GET_SEVER_PRODUCITON = "demand!searchDefaultContract.action";
	/**
	 * The default and free car lists are demand methods, kept next to LIAN_GET_SEVER_PRODUCITON.
	 */
	public static final String LIAN_DEFAULT_CAR_LIST = "demand!getDefaultCar.action";
	public static final String LIAN_SELECTED_CAR_LIST = "demand!getFreeCar.action";
	//协议
	public static final String QUERY_AGREEMENT = "agreement!queryAgreement.action";
	//获取用户账户上传证件的状态
	public static final String GET_USER_STATUS = "upload!getUPList.action";
	//获取车夹信息
	public static final String QUERY_MY_SIGNING_LIST = "SigningUrl!queryMySigningListToReturnJSON.action";
	//设置默认车夹
	public static final String SET_DEFAULT_SIGNING = "SigningUrl!setDefaultSigning.action";
	//车夹缴费
	public static final String BUY_SIGNING = "SigningUrl!buySigningToReturnJSON.action";
	//获取终点站列表
	public static final String GET_INDENT_BY_ORDER = "demand!searchActivity.action";
	//计算缴费金额
	public static final String CALCULATE_TIME = "demand!calculateTime.action";
	/**
	 * Kept under SigningUrl with the other contract-list paths, not under demand like the fee
	 * calculation above it.
	 */
	public static final String QUERY_PRODUCT_LIST_BY_USABLE = "SigningUrl!queryProductListByUsableToReturnJSON.action";
	/*获取用户证件的状态*/
	public static final String GET_USER_BCODE_STATUS="upload!getBCodeList.action";
	/*获取客服消息列表*/
	public static final String MSG_LIST = "message!list.action";
	/*获取客服消息详细*/
	public static final String MSG_DETAIL = "message!detail.action";
    /**
     * Constant.USER_PROTOCOL appends this to its base address to build the agreement link it
     * renders as HTML.
     */
    public static final String URL_USER_PROTOCOL = "demand!disclaimer.action";
}
