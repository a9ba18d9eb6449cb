/*
 * Second step of merchant sign-up. It loads the merchant's saved record, fills the form, lets the
 * user change industry, fee rate, region and map point through pickers, then validates the form
 * and posts it before opening step three. getInfo feeds setView, which keeps the record in
 * mStepTwoBean. setView also seeds the same state that the pickers later overwrite (industryBean,
 * mProvince/mCity/mDistict, lat/lng), so prefilled data passes the submit checks without the
 * pickers being touched. The fee rate is held only as text in mTvFee, such as "8%", and submitTwo
 * turns it back into a fraction. submitTwo reads OrgCode from mStepTwoBean, so it relies on
 * getInfo having succeeded first.
 */
package com.lanrodex.business.applybusiness;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.inject.OnClick;
import com.android.library.inject.ViewInject;
import com.android.library.util.NormalUtil;
import com.android.library.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrodex.business.R;
import com.lanrodex.business.addr.AreaBean;
import com.lanrodex.business.addr.AreaPicker;
import com.lanrodex.business.contract.WebViewActivity;
import com.lanrodex.business.util.ListSelectView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 申请入驻 第二步-商家信息
 */
public class ApplyBusinessStepTwoActivity extends BaseActivity {

    @ViewInject(R.id.company_name)
    EditText mEtName;
    @ViewInject(R.id.credit_code)
    EditText mEtCredit;
    @ViewInject(R.id.category_name)
    TextView mTvCategory;
    @ViewInject(R.id.per_fre)
    TextView mTvFee;
    @ViewInject(R.id.contract_phone)
    EditText mEtPhone;
    @ViewInject(R.id.area_content)
    TextView mTvArea;
    @ViewInject(R.id.addr_detail)
    EditText mEtAddr;
    /**
     * Merchant type buttons. setView picks one from MerchantType, and submit sends 1 when the
     * company button is checked and 2 otherwise.
     */
    @ViewInject(R.id.company_type)
    RadioButton mRbCompany;
    @ViewInject(R.id.person_type)
    RadioButton mRbPerson;
    /**
     * Filled and made visible only when the loaded record has Status 4 and at least one audit
     * message.
     */
    @ViewInject(R.id.error_detail)
    TextView mTvError;
    /**
     * Must be checked before submit goes ahead.
     */
    @ViewInject(R.id.letter_checkbox)
    CheckBox mCbLetter;
    @ViewInject(R.id.letter_name)
    TextView mTvLetterName;
    /**
     * Row holding the letter checkbox and link, made visible once a fee rate is set, either by
     * setView or by showFee.
     */
    @ViewInject(R.id.letter_content)
    View mLetterContent;
    @ViewInject(R.id.location_content)
    TextView mTvLocation;
    /**
     * Chosen region parts. Each stays null until setView finds all three names or the area picker
     * returns, and submit stops while any of them is null.
     */
    private AreaBean mProvince, mCity, mDistict;
    /**
     * Chosen map point. A 0 in either value counts as unset, both in the submit check and in
     * onActivityResult.
     */
    private double lat, lng;
    /**
     * The selected industry: the first entry when prefilled, or the second-level entry when picked
     * in the dialog. Its IndustryId is what submit sends.
     */
    private IndustryBean industryBean;
    /**
     * Loaded record. submitTwo takes OrgCode from it, and the location picker is seeded with its
     * coordinates.
     */
    private StepTwoBean mStepTwoBean;


    @Override
    public void addViewIntoContent(Bundle savedInstanceState) {
        setTitle("商家入驻");
        addView(R.layout.activity_apply_business_step_two);
        getInfo();
    }

    private void getInfo() {
        // On success the progress is closed and the form filled. On failure a retry view calls
        // getInfo again.
        showProgress(false);
        HttpUtil.getInstance().get(this, "https://api.merchant-portal.example/api/OrgAuth/GetOrgInfo2", new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgress();
                // Gson maps the whole response object onto StepTwoBean, matching JSON keys to the
                // capitalised field names.
                StepTwoBean bean=new Gson().fromJson(response.toString(),new TypeToken<StepTwoBean>() {}.getType());
                setView(bean);
            }

            @Override
            public void onFailed(int errorcode, Throwable error, JSONObject response) {
                showFailedView(new OnFailedViewClickListener() {
                    @Override
                    public void onClick() {
                        getInfo();
                    }
                });
            }
        });
    }

    /**
     * Copies the loaded record into the form and into the state fields the submit check reads. A
     * null record leaves the form as it is.
     */
    private void setView(StepTwoBean bean){
        if(bean==null){
            return;
        }
        mStepTwoBean=bean;
        // Status 4 is the only status that shows audit messages. Each message gets its own line,
        // so two messages give "a\nb\n".
        if(bean.Status==4){
            if(bean.AuditMessages!=null&&bean.AuditMessages.size()>0){
                StringBuilder stringBuilder=new StringBuilder();
                for(String error:bean.AuditMessages){
                    stringBuilder.append(error+"\n");
                }
                mTvError.setText(stringBuilder.toString());
                mTvError.setVisibility(View.VISIBLE);
            }
        }
        mEtName.setText(bean.OrgName);
        mEtCredit.setText(bean.UnionCode);
        // performClick is used instead of setChecked so that any click handling on the buttons
        // also runs. Every MerchantType other than 2 selects the company button.
        if(bean.MerchantType==2){
            mRbPerson.performClick();
        }else{
            mRbCompany.performClick();
        }
        // Only the first industry is used. Id is copied into IndustryId because submit sends
        // IndustryId.
        if(bean.Industry!=null&&bean.Industry.size()>0){
            IndustryBean industry=bean.Industry.get(0);
            mTvCategory.setText(industry.Name);
            industryBean=industry;
            industryBean.IndustryId=industry.Id;
        }
        // Lir is a fraction, shown as the picker shows it: 0.05 is "5%", and the letter row appears
        // with that text.
        if(bean.Lir>0){
            mTvFee.setText(Math.round(bean.Lir*100)+"%");
            mLetterContent.setVisibility(View.VISIBLE);
            mTvLetterName.setText(getString(R.string.business_letter,mTvFee.getText().toString()));
        }
        mEtPhone.setText(bean.Tel);
        // The region is restored only when all three names are present. The ids are wrapped in new
        // AreaBeans so submit reads RegionId the same way it does after a pick.
        if(!TextUtils.isEmpty(bean.Province)&&!TextUtils.isEmpty(bean.City)&&!TextUtils.isEmpty(bean.District)){
            mTvArea.setText(bean.Province+"\t"+bean.City+"\t"+bean.District);
            mProvince=new AreaBean();
            mProvince.Name=bean.Province;
            mProvince.RegionId=bean.ProvinceId;
            mCity=new AreaBean();
            mCity.Name=bean.City;
            mCity.RegionId=bean.CityId;
            mDistict=new AreaBean();
            mDistict.Name=bean.District;
            mDistict.RegionId=bean.DistrictId;
        }
        mEtAddr.setText(bean.Address);
        // Coordinates count only when both are positive. Otherwise lat/lng stay 0 and the location
        // row keeps its current text.
        if(bean.Lat>0&&bean.Lng>0){
            lat=bean.Lat;
            lng=bean.Lng;
            mTvLocation.setText("已定位");
        }
    }

    @OnClick({R.id.category_name, R.id.per_fre,R.id.letter_name,R.id.area_content,R.id.location_content,R.id.btn_next_step_two})
    private void onClick(View view){
        switch (view.getId()) {
            case R.id.category_name://选择行业分类
                // The industry tree is fetched only while the cache is null or empty. Once
                // getCategory succeeds, showCategory fills industryBeanList and later taps reuse
                // it.
                if (industryBeanList == null||industryBeanList.size()==0) {
                    getCategory();
                }else{
                    showCategory(industryBeanList);
                }
                break;
            case R.id.per_fre://选择费率
                showFee();
                break;
            case R.id.letter_name://商家承诺书
                // The letter page gets a content code chosen from the exact fee text. The four
                // cases match the four options in showFee and the rounded text setView writes, so
                // those strings must stay in the same form.
                Intent intent=new Intent(this,WebViewActivity.class);
                String fee=mTvFee.getText().toString();
                switch (fee){
                    case "5%":
                        intent.putExtra(WebViewActivity.CONTENT_CODE,"07a89b52f652481380cb6d5869f17039");
                        break;
                    case "8%":
                        intent.putExtra(WebViewActivity.CONTENT_CODE,"3b9aee81d0cb48cdacaec931411d1612");
                        break;
                    case "10%":
                        intent.putExtra(WebViewActivity.CONTENT_CODE,"be41e8088355499781a5f54477787bdc");
                        break;
                    case "15%":
                        intent.putExtra(WebViewActivity.CONTENT_CODE,"a75f496d7e614776b00c64b1162af57a");
                        break;
                }
                startActivity(intent);
                break;
            case R.id.area_content:
                showArea();
                break;
            case R.id.location_content:
                Intent locationIntent=new Intent(this,PickLocationActivity.class);
                // Seeds the picker with the loaded coordinates when both are positive. Without
                // them, PickLocationActivity starts a device location fix. Request code 1000 is
                // matched in onActivityResult.
                if(mStepTwoBean!=null&&mStepTwoBean.Lng>0&&mStepTwoBean.Lat>0){
                    locationIntent.putExtra("lat",mStepTwoBean.Lat);
                    locationIntent.putExtra("lng",mStepTwoBean.Lng);
                }
                startActivityForResult(locationIntent,1000);
                break;
            case R.id.btn_next_step_two://下一步
                // Checks run in form order and stop at the first failure with a toast, so the user
                // sees one message at a time.
                String name = mEtName.getText().toString();
                String credit = mEtCredit.getText().toString().trim();
                String per_fre = mTvFee.getText().toString();
                String phone = mEtPhone.getText().toString().trim();
                String addr = mEtAddr.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(this, "请输入商家名称");
                    return;
                }
                if (TextUtils.isEmpty(credit)) {
                    ToastUtil.show(this, "请输入信用代码");
                    return;
                }
                if(!mRbCompany.isChecked()&&!mRbPerson.isChecked()){
                    ToastUtil.show(this,"请选择商家类型");
                    return;
                }
                if (industryBean==null) {
                    ToastUtil.show(this, "请选择行业分类");
                    return;
                }
                if(TextUtils.isEmpty(per_fre)){
                    ToastUtil.show(this,"请选择让利率");
                    return;
                }
                if(!mCbLetter.isChecked()){
                    ToastUtil.show(this,"请同意并勾选商家承诺书");
                    return;
                }
                // The phone must pass NormalUtil.checkPhone, not merely be non-empty.
                if(!NormalUtil.checkPhone(phone)){
                    ToastUtil.show(this,"请输入联系电话");
                    return;
                }
                if(mProvince==null||mCity==null||mDistict==null){
                    ToastUtil.show(this,"请选择行政区域");
                    return;
                }
                if(TextUtils.isEmpty(addr)){
                    ToastUtil.show(this,"请输入详细地址");
                    return;
                }
                if(lat==0||lng==0){
                    ToastUtil.show(this,"请选择公司地图坐标");
                    return;
                }
                submitTwo(name,credit,per_fre,phone,addr);
                break;
        }
    }

    /**公司地址*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed result for request 1000 is taken, so a cancelled picker leaves the
        // earlier coordinates in place.
        if(requestCode==1000&&resultCode== RESULT_OK){
            lat=data.getDoubleExtra("lat",0);
            lng=data.getDoubleExtra("lng",0);
            // A 0 in either coordinate puts the row back to its prompt text, and the submit check
            // will then refuse.
            if(lat==0||lng==0){
                mTvLocation.setText("定位您公司坐标");
            }else{
                mTvLocation.setText("已定位");
            }
        }
    }

    /**
     * Posts the form. Success opens step three. Failure only closes the dialog and leaves the user
     * here to try again.
     */
    private void submitTwo(String name,String credit,String per_fre,String phone,String addr) {
        showProgressDialog(false, true);
        RequestParams params = new RequestParams();
        params.put("OrgCode", mStepTwoBean.OrgCode);
        params.put("OrgName", name);
        // 1 for company and 2 for individual, the same codes setView reads from MerchantType.
        params.put("MerchantType", mRbCompany.isChecked()?1:2);
        params.put("UnionCode", credit);
        // IndustryIds is sent as a one-element JSON array.
        JSONArray ids=new JSONArray();
        ids.put(industryBean.IndustryId);
        params.put("IndustryIds", ids);
        // Turns the fee text back into a fraction: "8%" becomes 8 / 100 = 0.08, the same form
        // setView reads from Lir.
        params.put("Lir", Double.parseDouble(per_fre.replace("%",""))/100);
        params.put("Tel", phone);
        params.put("ProvinceId", mProvince.RegionId);
        params.put("CityId", mCity.RegionId);
        params.put("DistrictId", mDistict.RegionId);
        params.put("Address", addr);
        params.put("Lat", lat);
        params.put("Lng", lng);
        HttpUtil.getInstance().post(this, "https://api.merchant-portal.example/api/OrgAuth/SaveOrg2", params, new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                startActivity(new Intent(mContext,ApplyBusinessStepThreeActivity.class));
            }

            @Override
            public void onFailed(int errorcode, Throwable error, JSONObject response) {
                closeProgressDialog();
            }
        });
    }

    /**
     * Cache of the industry tree, set by showCategory. It is null until the first successful
     * fetch.
     */
    List<IndustryBean> industryBeanList;

    private void getCategory() {
        showProgressDialog(true, true);
        HttpUtil.getInstance().get(this, "https://api.merchant-portal.example/api/Industry/GetIndustryCategoryLevelList", new RequestListener<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                closeProgressDialog();
                // The list sits under the response's Data key and is parsed as IndustryBean
                // entries, each with its SubList children.
                List<IndustryBean> list=new Gson().fromJson(response.optJSONArray("Data").toString(),new TypeToken<List<IndustryBean>>(){}.getType());
                showCategory(list);
            }

            @Override
            public void onFailed(int errorcode, Throwable error, JSONObject response) {
                closeProgressDialog();
            }
        });
    }


    private void showCategory(List<IndustryBean> beanList) {
        // An empty or null list opens no dialog and leaves the cache unchanged.
        if(beanList==null||beanList.size()<=0){
            return;
        }
        industryBeanList =beanList;
        final IndustrySelectView selectView = new IndustrySelectView(this,industryBeanList);
        selectView.setOnSelectedListener(new IndustrySelectView.OnSelectedListener() {
            @Override
            public void onSelected(IndustryBean left, IndustryBean right) {
                // Only the second-level entry is kept as the selection, while the label shows both
                // levels as "parent>child".
                industryBean=right;
                industryBean.IndustryId=right.Id;
                mTvCategory.setText(left.Name+">"+right.Name);
            }
        });
        selectView.show();
    }

    private void showFee() {
        // These exact strings are what the letter switch in onClick and the parse in submitTwo
        // expect.
        String[] fees=new String[]{"5%","8%","10%","15%"};
        ListSelectView selectView=new ListSelectView(this,fees);
        selectView.setOnSelectedListener(new ListSelectView.OnSelectedListener() {
            @Override
            public void onSelected(int index, String str) {
                mTvFee.setText(str);
                mLetterContent.setVisibility(View.VISIBLE);
                // Picking a fee reveals the letter row, with its text built from
                // R.string.business_letter and the chosen fee.
                mTvLetterName.setText(getString(R.string.business_letter,str));
            }

        });
        selectView.show();
    }

    /**
     * The three beans the picker returns replace any prefilled ones, and their RegionIds are what
     * submit sends.
     */
    private void showArea(){
        AreaPicker picker=new AreaPicker(this);
        picker.setOnSelectedListener(new AreaPicker.OnSelectedListener() {
            @Override
            public void onSelected(AreaBean province, AreaBean city, AreaBean district) {
                mTvArea.setText(province.Name+"\t"+city.Name+"\t"+district.Name);
                mProvince=province;
                mCity=city;
                mDistict=district;
            }
        });
        picker.show();
    }

}
