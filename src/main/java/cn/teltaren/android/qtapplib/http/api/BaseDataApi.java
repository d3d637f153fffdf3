package cn.teltaren.android.qtapplib.http.api;

import cn.teltaren.android.qtapplib.http.api.request.BaseReq;
import cn.teltaren.android.qtapplib.http.api.request.baseData.AreaReq;
import cn.teltaren.android.qtapplib.http.api.request.baseData.BaseDataReq;
import cn.teltaren.android.qtapplib.http.api.request.baseData.CheckNewVersionReq;
import cn.teltaren.android.qtapplib.http.api.request.baseData.QqunReq;
import cn.teltaren.android.qtapplib.http.api.request.baseData.SchoolByNameReq;
import cn.teltaren.android.qtapplib.http.api.request.baseData.SchoolReq;
import cn.teltaren.android.qtapplib.http.api.response.baseData.CheckNewVersionResp;
import cn.teltaren.android.qtapplib.http.api.response.baseData.GradeResp;
import cn.teltaren.android.qtapplib.http.api.response.baseData.NoticeResp;
import cn.teltaren.android.qtapplib.http.api.response.baseData.ProvinceResp;
import cn.teltaren.android.qtapplib.http.api.response.baseData.QqunResp;
import cn.teltaren.android.qtapplib.http.api.response.baseData.SchoolResp;
import cn.teltaren.android.qtapplib.http.api.response.baseData.SectionGradeSubjectResp;
import cn.teltaren.android.qtapplib.http.api.response.baseData.SectionResp;
import cn.teltaren.android.qtapplib.http.api.response.baseData.SubjectResp;
import cn.teltaren.android.qtapplib.http.api.response.baseData.TextBookResp;
import cn.thinkjoy.common.protocol.RequestT;
import cn.thinkjoy.common.protocol.ResponseT;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * 基本数据层
 */
public interface BaseDataApi {
    /**
     * 获取年级基本数据信息
     * @param mRequestT
     * @return
     */
    @POST("rest/baseData/getGrade")
    Call<ResponseT<GradeResp>>getGrade(@Body RequestT<BaseDataReq> mRequestT);

    /**
     * 获取科目基本数据信息
     * @param mRequestT
     * @return
     */
    @POST("rest/baseData/getSubjectBySection")
    Call<ResponseT<SubjectResp>>getSubjectBySection(@Body RequestT<BaseDataReq> mRequestT);

    /**
     * 获取版本基本数据信息
     * @param mRequestT
     * @return
     */
    @POST("rest/baseData/getTextbook")
    Call<ResponseT<TextBookResp>>getTextbook(@Body RequestT<BaseDataReq> mRequestT);

    /**
     * 获取学段基本数据信息
     * @param mRequestT
     * @return
     */
    @POST("rest/baseData/getSection")
    Call<ResponseT<SectionResp>>getSection(@Body RequestT<BaseReq> mRequestT);

    /**
     * 获取学校信息
     * @param mRequestT
     * @return
     */
    @POST("rest/baseData/getSchoolByAreaCode")
    Call<ResponseT<SchoolResp>>getSchoolByAreaCode(@Body RequestT<SchoolReq> mRequestT);

    /**
     * 获取学校信息by Name
     * @param mRequestT
     * @return
     */
    @POST("rest/baseData/getSchoolByName")
    Call<ResponseT<SchoolResp>>getSchoolByName(@Body RequestT<SchoolByNameReq> mRequestT);


    /**
     * 获取省市区基本数据信息
     * @param mRequestT
     * @return
     */
    @POST("rest/baseData/getAreaByCode")
    Call<ResponseT<ProvinceResp>>getAreaByCode(@Body RequestT<AreaReq> mRequestT);

    /**
     * 获取通知公告基本数据
     * @param mRequestT
     * @return
     */
    @POST("rest/baseData/getNotice")
    Call<ResponseT<NoticeResp>>getNotice(@Body RequestT<CheckNewVersionResp> mRequestT);

    /**
     * 获取QQ群信息
     * @param mRequestT
     * @return
     */
    @POST("rest/baseData/getQqun")
    Call<ResponseT<QqunResp>>getQqun(@Body RequestT<QqunReq> mRequestT);

    /**
     * 学段、年级、科目列表
     */
    @POST("rest/baseData/getSectionGradeAndSubject")
    Call<ResponseT<SectionGradeSubjectResp>>getSectionGradeAndSubject(@Body RequestT<BaseReq> mReq);


    /**
     * 版本更新
     */
    @POST("rest/baseData/checkNewVersion")
    Call<ResponseT<CheckNewVersionResp>>checkNewVersion(@Body RequestT<CheckNewVersionReq> mReq);


}
