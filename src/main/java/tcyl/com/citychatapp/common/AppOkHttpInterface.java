package tcyl.com.citychatapp.common;

import com.c.a.a.c_2;
import com.c.a.a.s;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import tcyl.com.citychatapp.APP;
import tcyl.com.citychatapp.utils.AppUtils;
import tcyl.com.citychatapp.utils.HttpUtil;

public class AppOkHttpInterface {
   private static OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5,TimeUnit.SECONDS).build();
	/*	激活用户*/
	public void getActive(String deviceId ,String channel, c_2 res) {
		s parms = new s();
		parms.a("deviceId", deviceId);
		parms.a("channel", channel);
		parms.a("platform", "Android");
		HttpUtil.post(APP.appContext, HttpUrlCommon.XIANG_QI_GEN + "/statistics/active", parms,
				res);
	}
	
	/*	用户注册*/
		public void registAppUser(int sex, int age, String channel, String longitude,
			String latitude, String userLoc,String cityLoc,
			String pushRegId,String deviceId, c_2 res) {
		s parms = new s();
		parms.a("gender", sex + "");
		parms.a("age", age + "");
		parms.a("channel", channel);
		if (!AppUtils.isNullThis(longitude)) {
			parms.a("longitude", longitude);
		}
		if (!AppUtils.isNullThis(latitude)) {
			parms.a("latitude", latitude);
		}
		parms.a("platform", "Android");
			parms.a("provience",userLoc);
			parms.a("city",cityLoc);
		if (!AppUtils.isNullThis(pushRegId)) {
			parms.a("miPushId", pushRegId + "");
			APP.pushRegId=pushRegId;
		}else {
			parms.a("miPushId", 0 + "");
			APP.pushRegId=pushRegId;
		}

		parms.a("deviceId", deviceId);
		HttpUtil.post(APP.appContext, HttpUrlCommon.XIANG_QI_GEN + "/login/register", parms,
				res);
	}
	
	/*	用户登录*/
	public void loginThisApp(String uid, String storedPwd,
			String lon, String lat, String userLoc,String cityLoc, String pushId, c_2 res) {
		s parms = new s();
		parms.a("id", uid);
		parms.a("password", storedPwd);
		parms.a("longitude", lon);
		parms.a("latitude", lat);
		parms.a("provience",userLoc);
		parms.a("city",cityLoc);
		if (!AppUtils.isNullThis(pushId)) {
			parms.a("miPushId", pushId + "");
		}else {
			parms.a("miPushId", 0);
		}

		HttpUtil.post(APP.appContext, HttpUrlCommon.XIANG_QI_GEN + "/login/login", parms,
				res);
	}
	
	
	
	/*   带token的异步post请求*/
	public void useTokenInterface(String token, String url,c_2 res) {
		s parms = new s();
		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN + url, parms,token,
				res);
	}
	/*   使用OkHttp发送带token的异步post请求*/
	public void useTokenInterface(String token, String url,Callback res) {
		RequestBody body = new FormBody.Builder().build();
		Request request = new Request.Builder()
			.url(HttpUrlCommon.XIANG_QI_GEN + url)
			.post(body)
			.addHeader("token",token)
				.build();
		client.newCall(request).enqueue(res);
	}


	/*	回答注册问题*/
	public void answerRegistQuestion(String token,String id,String url,String questionId,String answer, c_2 res) {
		s parms = new s();
		parms.a("tag", questionId);
		parms.a("answerId",answer);
		parms.a("userId",id);
		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}

	/*	提交选择结果*/
	public void commitChooseUser(String chooseId,String token,String url, c_2 res) {
		s parms = new s();
		parms.a("id",chooseId);
		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}



	/*	向用户打招呼*/
	public void sayHello(String haveHelloId,String source,String token,String url, c_2 res) {
		s parms = new s();
		parms.a("id",haveHelloId);
		parms.a("source",source);
		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}


	/*	向多个用户打招呼*/
	public void sayGroupHello(String allIdData,String token,String url, c_2 res) {
		s parms = new s();
		parms.a("ids",allIdData);
		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}


	/*	根据省份、年龄和身高搜索*/
	public void searchData(String proviceCode,String ageMin,String ageMax,String heighMin,String heightMax,String token,String url, c_2 res) {
		s parms = new s();
		parms.a("province",proviceCode);
		parms.a("ageMin",ageMin);
		parms.a("ageMax",ageMax);
		parms.a("heightMin",heighMin);
		parms.a("heightMax",heightMax);
		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}


	/*	查看用户详情*/
	public void getUserDetail(String id,String token,String url, c_2 res) {
		s parms = new s();
		parms.a("id",id);
		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}

	/*	保存我的择偶条件*/
	public void saveMyCondition(String livingPlace,String lowAge,
								String highAge,String lowHeight,String higherHeight,String lowEducation,String lowSalary,String token,String url, c_2 res) {
		s parms = new s();
		if(!AppUtils.isNullThis(livingPlace)){
			parms.a("taProvinceId",livingPlace);
		}
		if(!AppUtils.isNullThis(lowAge)){
			parms.a("taAgeMin",lowAge);
		}
		if(!AppUtils.isNullThis(highAge)){
			parms.a("taAgeMax",highAge);
		}
		if(!AppUtils.isNullThis(lowHeight)){
			parms.a("taHeightMin",lowHeight);
		}
		if(!AppUtils.isNullThis(higherHeight)){
			parms.a("taHeightMax",higherHeight);
		}
		if(!AppUtils.isNullThis(lowEducation)){
			parms.a("taLowerEducationId",lowEducation);
		}
		if(!AppUtils.isNullThis(lowSalary)){
			parms.a("taLowerSalaryId",lowSalary);
		}
		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}

	/*	修改我的基础信息*/
	public void editMyBaseInfo(String name,String myBorn,String myNativeId,String myFromCityId,
							   String myFromAreaId,String selfWeight,String myHeight,String myBlood,String token,String url, c_2 res) {
		s parms = new s();
		parms.a("nickname",name);
		parms.a("birth",myBorn);
		parms.a("province",myNativeId);
		parms.a("city",myFromCityId);
		parms.a("area",myFromAreaId);
		parms.a("userWeight",selfWeight);
		parms.a("userHeight",myHeight);
		parms.a("blood",myBlood);
		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}


	/*	编辑我的爱好*/
	public void editMyLove(String hobbies,String enjoys,String token,String url, c_2 res) {
		s parms = new s();
		if(!AppUtils.isNullThis(hobbies)){
			parms.a("hobbies",hobbies);
		}
		if(!AppUtils.isNullThis(enjoys)){
			parms.a("characters",enjoys);
		}
		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}




	/*	编辑我的详细信息*/
	public void editMyDetail(String nativeProvince,String citySelf,
							 String educationId,String professionId,String salaryId
							 ,String charmId,String wouldListenMarrigeId,String isHavehouseId
							 ,String wouldLiveDistance,String eqLoveThink,String wouldLiveTogtherProve
							 ,String byWithParents,String wouldLiveParents,String token,String url, c_2 res) {
		s parms = new s();
		parms.a("nativeProvince",nativeProvince);
		parms.a("nativeCity",citySelf);
		parms.a("educationId",educationId);
		parms.a("professionId",professionId);
		parms.a("salaryId",salaryId);
		parms.a("charmId",charmId);
		parms.a("marryId",wouldListenMarrigeId);
		parms.a("haveHouseId",isHavehouseId);
		parms.a("willDistanceLove",wouldLiveDistance);
		parms.a("typeOfLikeId",eqLoveThink);
		parms.a("willIntimateBehaviorId",wouldLiveTogtherProve);
		parms.a("willLiveParentId",byWithParents);
		parms.a("willHaveBabyId",wouldLiveParents);

		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}
	
	

	/*	关心用户*/
	public void doCareUser(String id,String token,String url, c_2 res) {
		s parms = new s();
		parms.a("id",id);
		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}

	/*	获取图片存储token*/
	public void getImagQiniuToken(String type,String token,String url, c_2 res) {
		s parms = new s();
		parms.a("type",type);
		HttpUtil.headPostFile(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}



	/*	获取音频存储token*/
	public void getMediaQiniuToken(String token,String url, c_2 res) {
		s parms = new s();
		parms.a("type","audio");
		HttpUtil.headPostFile(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}

	/*	保存媒体url到服务器*/
	public void uploadToService(String type,String urlValue,String token,String url, c_2 res) {
		s parms = new s();
		parms.a("type",type);
		parms.a("key",urlValue);
		HttpUtil.headPostFile(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}

	/*	获取聊天消息*/
	public void getMsgDetail(String sesstionId,String token,String url, c_2 res) {
		s parms = new s();
		parms.a("sessionId",sesstionId);
		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}


	/*	回答问题*/
	public void answerThisQuestion(String questionId,String answerId,String token,String url, c_2 res) {
		s parms = new s();
		parms.a("sid",questionId);
		parms.a("answerId",answerId);
		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}

	/* 打开红包*/
	public void opendRedPackage(String msgId,String token,String url, c_2 res) {
		s parms = new s();
		parms.a("sessionId",msgId);
		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}


	/*	发送聊天消息*/
	public void sendMsgService(String content,String sessionId,String token,String url, c_2 res) {
		s parms = new s();
		parms.a("content",content);
		parms.a("sessionId",sessionId);
		HttpUtil.headPost(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,token,
				res);
	}


	/*	付款接口*/
	public void payThreeDays(String userId,String daysLogin,String imei,String sex, c_2 res) {
		s parms = new s();
		parms.a("user_bm",userId);
		parms.a("days_login",daysLogin);
		parms.a("channel_bm",imei);
		parms.a("sex",sex);
		HttpUtil.post(APP.appContext, "http://pay.chatservice.example/pay/money79", parms,
				res);
	}

	/*	付款接口*/
	public void payThreeDays(String data, c_2 res) {
		s parms = new s();
		parms.a("json",data);
		HttpUtil.post(APP.appContext, "http://pay.chatservice.example/pay/money79", parms,
				res);
	}

	//	上报激活转化 (GET请求)
	public void txsdk(String appSign, String url,c_2 res) {
		s parms = new s();
		parms.a("conv_type","MOBILEAPP_ACTIVITE");
		parms.a("app_type","ANDROID");
		parms.a("advertiser_id",appSign);
		HttpUtil.get(APP.appContext, url, parms,
				res);
	}


	/*	修改密码*/
	public void editMyPWD(String oldPwd,String newPWD,String url, c_2 res) {
		s parms = new s();
		parms.a("oldPwd",oldPwd);
		parms.a("newPwd",newPWD);
		HttpUtil.post(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,
				res);
	}


	/* 获取验证码*/
	public void getAuthCode(String phoneNum,String appName,String url, c_2 res) {
		s parms = new s();
		parms.a("phoneNum",phoneNum);
		parms.a("appName",appName);
		HttpUtil.post(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,
				res);
	}

	/*	绑定手机号*/
	public void binderMyPhone(String phoneNum,String code,String url, c_2 res) {
		s parms = new s();
		parms.a("phoneNum",phoneNum);
		parms.a("code", code);
		HttpUtil.post(APP.appContext, HttpUrlCommon.XIANG_QI_GEN+url, parms,
				res);
	}

}
