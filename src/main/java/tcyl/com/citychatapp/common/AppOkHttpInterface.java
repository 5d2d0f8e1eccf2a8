/*
 * Builds form requests for the app's backend and hands them to HttpUtil along with the caller's
 * response handler, so no method returns a result and replies arrive only through that handler.
 * Most methods fill a RequestParams and post it to XIANG_QI_GEN joined with a caller-supplied
 * path, sending a token through headPost or headPostFile. Activation, registration, login and the
 * payment calls post without a token, and txsdk sends a GET. editMyPWD, getAuthCode and
 * binderMyPhone read the token from SPStorage at call time, and one useTokenInterface overload
 * skips HttpUtil and enqueues an OkHttp call on a shared static client.
 */
package tcyl.com.citychatapp.common;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import tcyl.com.citychatapp.APP;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.HttpUtil;
import tcyl.com.citychatapp.utils.SPStorage;

public class AppOkHttpInterface {
   /**
    * Used only by the Callback overload of useTokenInterface; the connect timeout is 5 seconds,
    * while the read and write timeouts keep OkHttp's defaults.
    */
   private static OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5,TimeUnit.SECONDS).build();
	/*	激活用户*/
	public void getActive(String deviceId ,String channel, AsyncHttpResponseHandler res) {
		RequestParams parms = new RequestParams();
		parms.put("deviceId", deviceId);
		parms.put("channel", channel);
		parms.put("platform", "Android");
		// Posts to the fixed /statistics/active path under the base address, not a caller-supplied
		// path, and uses plain post, so no token header is sent.
		HttpUtil.post(APP.appContext, HttpUrlCommon.XIANG_QI_GEN + "/statistics/active", parms,
				res);
	}
	
	/*	用户注册*/
		public void registAppUser(int sex, int age, String channel, String longitude,
			String latitude, String userLoc,String cityLoc,
			String pushRegId,String deviceId, AsyncHttpResponseHandler res) {
		RequestParams parms = new RequestParams();
		// The int gender and age become strings by concatenation, for example 1 becomes "1".
		parms.put("gender", sex + "");
		parms.put("age", age + "");
		parms.put("channel", channel);
		// Longitude and latitude are left out of the form entirely when AppUtils.isNullThis
		// reports them empty, so the server gets no key rather than an empty value.
		if (!AppUtils.isNullThis(longitude)) {
			parms.put("longitude", longitude);
		}
		if (!AppUtils.isNullThis(latitude)) {
			parms.put("latitude", latitude);
		}
		parms.put("platform", "Android");
			// Province and city are put without any emptiness check, unlike the coordinates above.
			parms.put("provience",userLoc);
			parms.put("city",cityLoc);
		// If a push id is present it is sent as given; otherwise the string "0" is sent as
		// miPushId.
		if (!AppUtils.isNullThis(pushRegId)) {
			parms.put("miPushId", pushRegId + "");
			APP.pushRegId=pushRegId;
		}else {
			parms.put("miPushId", 0 + "");
			// This assigns the same argument as the other branch, so APP.pushRegId always ends up
			// equal to pushRegId, whichever branch runs.
			APP.pushRegId=pushRegId;
		}

		parms.put("deviceId", deviceId);
		HttpUtil.post(APP.appContext, HttpUrlCommon.XIANG_QI_GEN + "/login/register", parms,
				res);
	}
	
	/*	用户登录*/
	public void loginThisApp(String uid, String storedPwd,
			String lon, String lat, String userLoc,String cityLoc, String pushId, AsyncHttpResponseHandler res) {
		RequestParams parms = new RequestParams();
		parms.put("id", uid);
		parms.put("password", storedPwd);
		parms.put("longitude", lon);
		parms.put("latitude", lat);
		parms.put("provience",userLoc);
		parms.put("city",cityLoc);
		// Without a push id, this uses the int overload of put with 0 instead of the string "0"
		// that registration sends.
		if (!AppUtils.isNullThis(pushId)) {
			parms.put("miPushId", pushId + "");
		}else {
			parms.put("miPushId", 0);
		}

		// Like registration, this posts to a fixed login path and sends no token header.
		HttpUtil.post(APP.appContext, HttpUrlCommon.XIANG_QI_GEN + "/login/login", parms,
				res);
	}
	
	
	
	/*   带token的异步post请求*/
	public void useTokenInterface(String token, String url,AsyncHttpResponseHandler res) {
		// The form is empty, so the token header and the path are the only things the request
		// carries.
		RequestParams parms = new RequestParams();
		// The url is appended to XIANG_QI_GEN as it is, and the base has no trailing slash, so the
		// path must begin with "/". Every method below that takes a url follows this same rule.
		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN + url, parms,token,
				res);
	}
	/*   使用OkHttp发送带token的异步post请求*/
	public void useTokenInterface(String token, String url,Callback res) {
		// OkHttp does not accept a POST without a body, so an empty form body is built here.
		RequestBody body = new FormBody.Builder().build();
		Request request = new Request.Builder()
			.url(HttpUrlCommon.XIANG_QI_GEN + url)
			.post(body)
			.addHeader("token",token)
				.build();
		// OkHttp runs the Callback on its own background thread, so callers have to move back to
		// the main thread before touching views.
		client.newCall(request).enqueue(res);
	}


	/*	回答注册问题*/
	public void answerRegistQuestion(String token,String id,String url,String questionId,String answer, AsyncHttpResponseHandler res) {
		RequestParams parms = new RequestParams();
		// The question id goes under the key "tag", and the user id is sent in the body as well as
		// the token in the header.
		parms.put("tag", questionId);
		parms.put("answerId",answer);
		parms.put("userId",id);
		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}

	/*	提交选择结果*/
	public void commitChooseUser(String chooseId,String token,String url, AsyncHttpResponseHandler res) {
		RequestParams parms = new RequestParams();
		parms.put("id",chooseId);
		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}



	/*	向用户打招呼*/
	public void sayHello(String haveHelloId,String source,String token,String url, AsyncHttpResponseHandler res) {
		RequestParams parms = new RequestParams();
		parms.put("id",haveHelloId);
		// The source value is passed through to the server unchanged.
		parms.put("source",source);
		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}


	/*	向多个用户打招呼*/
	public void sayGroupHello(String allIdData,String token,String url, AsyncHttpResponseHandler res) {
		RequestParams parms = new RequestParams();
		// All target ids go in one string under "ids"; how the ids are joined is left to the
		// caller.
		parms.put("ids",allIdData);
		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}


	/*	根据省份、年龄和身高搜索*/
	public void searchData(String proviceCode,String ageMin,String ageMax,String heighMin,String heightMax,String token,String url, AsyncHttpResponseHandler res) {
		RequestParams parms = new RequestParams();
		// All five search bounds are sent even when they are empty, unlike saveMyCondition. The
		// heighMin argument is sent under the key "heightMin".
		parms.put("province",proviceCode);
		parms.put("ageMin",ageMin);
		parms.put("ageMax",ageMax);
		parms.put("heightMin",heighMin);
		parms.put("heightMax",heightMax);
		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}


	/*	查看用户详情*/
	public void getUserDetail(String id,String token,String url, AsyncHttpResponseHandler res) {
		RequestParams parms = new RequestParams();
		parms.put("id",id);
		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}

	/*	保存我的择偶条件*/
	public void saveMyCondition(String livingPlace,String lowAge,
								String highAge,String lowHeight,String higherHeight,String lowEducation,String lowSalary,String token,String url, AsyncHttpResponseHandler res) {
		RequestParams parms = new RequestParams();
		// Each criterion is added only when isNullThis reports it non-empty. For example, if only
		// lowAge is "20", the form carries just taAgeMin=20.
		if(!AppUtils.isNullThis(livingPlace)){
			parms.put("taProvinceId",livingPlace);
		}
		if(!AppUtils.isNullThis(lowAge)){
			parms.put("taAgeMin",lowAge);
		}
		if(!AppUtils.isNullThis(highAge)){
			parms.put("taAgeMax",highAge);
		}
		if(!AppUtils.isNullThis(lowHeight)){
			parms.put("taHeightMin",lowHeight);
		}
		if(!AppUtils.isNullThis(higherHeight)){
			parms.put("taHeightMax",higherHeight);
		}
		if(!AppUtils.isNullThis(lowEducation)){
			parms.put("taLowerEducationId",lowEducation);
		}
		if(!AppUtils.isNullThis(lowSalary)){
			parms.put("taLowerSalaryId",lowSalary);
		}
		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}

	/*	修改我的基础信息*/
	public void editMyBaseInfo(String name,String myBorn,String provinceName,String cityName,
							   String areaName,String selfWeight,String myHeight,String myBlood,String token,String url, AsyncHttpResponseHandler res) {
		RequestParams parms = new RequestParams();
		// All eight fields are sent every time, with no emptiness checks.
		parms.put("nickname",name);
		parms.put("birth",myBorn);
		parms.put("province",provinceName);
		parms.put("city",cityName);
		parms.put("area",areaName);
		parms.put("userWeight",selfWeight);
		parms.put("userHeight",myHeight);
		parms.put("blood",myBlood);
		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}


	/*	编辑我的爱好*/
	public void editMyLove(String hobbies,String characters,String token,String url, AsyncHttpResponseHandler res) {
		RequestParams parms = new RequestParams();
		// Hobbies and characters are each left out when empty, so the form can go out with no
		// fields at all.
		if(!AppUtils.isNullThis(hobbies)){
			parms.put("hobbies",hobbies);
		}
		if(!AppUtils.isNullThis(characters)){
			parms.put("characters",characters);
		}
		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}




	/*	编辑我的详细信息*/
	public void editMyDetail(String nativeProvince,String nativeCity,
							 String educationId,String professionId,String salaryId
							 ,String charmId,String marryId,String haveHouseId
							 ,String willDistanceLove,String typeOfLikeId,String willIntimateBehaviorId
							 ,String willLiveParentId,String willHaveBabyId,String token,String url, AsyncHttpResponseHandler res) {
		RequestParams parms = new RequestParams();
		// All thirteen detail fields are sent unconditionally, each under a key equal to its
		// parameter name.
		parms.put("nativeProvince",nativeProvince);
		parms.put("nativeCity",nativeCity);
		parms.put("educationId",educationId);
		parms.put("professionId",professionId);
		parms.put("salaryId",salaryId);
		parms.put("charmId",charmId);
		parms.put("marryId",marryId);
		parms.put("haveHouseId",haveHouseId);
		parms.put("willDistanceLove",willDistanceLove);
		parms.put("typeOfLikeId",typeOfLikeId);
		parms.put("willIntimateBehaviorId",willIntimateBehaviorId);
		parms.put("willLiveParentId",willLiveParentId);
		parms.put("willHaveBabyId",willHaveBabyId);

		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}
	
	

	/*	关心用户*/
	public void doCareUser(String id,String token,String url, AsyncHttpResponseHandler res) {
		RequestParams parms = new RequestParams();
		parms.put("id",id);
		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}

	/*	获取图片存储token*/
	public void getImagQiniuToken(String type,String token,String url, AsyncHttpResponseHandler res) {
		RequestParams parms = new RequestParams();
		parms.put("type",type);
		// This uses headPostFile rather than headPost, and the caller chooses the type.
		HttpUtil.headPostFile(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}



	/*	获取音频存储token*/
	public void getMediaQiniuToken(String token,String url, AsyncHttpResponseHandler res) {
		RequestParams parms = new RequestParams();
		// Same request as getImagQiniuToken, except the type is always "audio".
		parms.put("type","audio");
		HttpUtil.headPostFile(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}

	/*	保存媒体url到服务器*/
	public void uploadToService(String type,String urlValue,String token,String url, AsyncHttpResponseHandler res) {
		RequestParams parms = new RequestParams();
		parms.put("type",type);
		// After an upload, the stored key is sent under "key" together with its media type, also
		// through headPostFile.
		parms.put("key",urlValue);
		HttpUtil.headPostFile(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}

	/*	获取聊天消息*/
	public void getMsgDetail(String sesstionId,String token,String url, AsyncHttpResponseHandler res) {
		RequestParams parms = new RequestParams();
		// The sesstionId argument is sent under the key "sessionId".
		parms.put("sessionId",sesstionId);
		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}


	/*	回答问题*/
	public void answerThisQuestion(String sessionId,String answerId,String token,String url, AsyncHttpResponseHandler res) {
		RequestParams parms = new RequestParams();
		// The session id is sent here under "sid", not under the "sessionId" key that the other
		// chat calls use.
		parms.put("sid",sessionId);
		parms.put("answerId",answerId);
		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}

	/* 打开红包*/
	public void opendRedPackage(String sessionId,String token,String url, AsyncHttpResponseHandler res) {
		RequestParams parms = new RequestParams();
		parms.put("sessionId",sessionId);
		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}


	/*	发送聊天消息*/
	public void sendMsgService(String content,String sessionId,String token,String url, AsyncHttpResponseHandler res) {
		RequestParams parms = new RequestParams();
		parms.put("content",content);
		parms.put("sessionId",sessionId);
		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}


	/*	付款接口*/
	public void payThreeDays(String userId,String daysLogin,String imei,String sex, AsyncHttpResponseHandler res) {
		// Posts to a fixed payment address outside XIANG_QI_GEN, with no token. The imei argument
		// is sent under "channel_bm".
		RequestParams parms = new RequestParams();
		parms.put("user_bm",userId);
		parms.put("days_login",daysLogin);
		parms.put("channel_bm",imei);
		parms.put("sex",sex);
		HttpUtil.post(APP.appContext, "http://pay.chatservice.example/pay/money79", parms,
				res);
	}

	/*	付款接口*/
	public void payThreeDays(String data, AsyncHttpResponseHandler res) {
		RequestParams parms = new RequestParams();
		// This overload sends one field, "json", holding data the caller has already prepared, to
		// the same payment address.
		parms.put("json",data);
		HttpUtil.post(APP.appContext, "http://pay.chatservice.example/pay/money79", parms,
				res);
	}

	//	上报激活转化 (GET请求)
	public void txsdk(String appSign, String url,AsyncHttpResponseHandler res) {
		// Sends a GET to the caller's full url, which is not prefixed with the base address.
		// conv_type and app_type are fixed values, and appSign becomes advertiser_id.
		RequestParams parms = new RequestParams();
		parms.put("conv_type","MOBILEAPP_ACTIVITE");
		parms.put("app_type","ANDROID");
		parms.put("advertiser_id",appSign);
		HttpUtil.get(APP.appContext, url, parms,
				res);
	}


	/*	修改密码*/
	public void editMyPWD(String oldPwd,String newPWD,String url, AsyncHttpResponseHandler res) {
		RequestParams parms = new RequestParams();
		parms.put("oldPwd",oldPwd);
		parms.put("newPwd",newPWD);
		// The token is read from SPStorage through a new instance on each call, so it has to be
		// stored before this runs.
		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,new SPStorage(APP.appContext).getTOKEN(),
				res);
	}


	/* 获取验证码*/
	public void getAuthCode(String phoneNum,String appName,String url, AsyncHttpResponseHandler res) {
		RequestParams parms = new RequestParams();
		parms.put("phoneNum",phoneNum);
		parms.put("appName",appName);
		// As with editMyPWD, the token comes from SPStorage rather than from a parameter.
		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,new SPStorage(APP.appContext).getTOKEN(),
				res);
	}

	/*	绑定手机号*/
	public void binderMyPhone(String phoneNum,String code,String url, AsyncHttpResponseHandler res) {
		RequestParams parms = new RequestParams();
		parms.put("phoneNum",phoneNum);
		parms.put("code", code);
		// The phone number and the code are sent together in one request, with the stored token in
		// the header.
		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,new SPStorage(APP.appContext).getTOKEN(),
				res);
	}

}
