/*
 * Collects a feedback message with a category and sends it to the server. On creation it fetches
 * the category list, and only a non-empty list builds the picker dialog, so tapping the category
 * field does nothing until that load succeeds. Confirming the picker stores the chosen category's
 * value in selectId. The submit button needs selectId and non-empty text before it serializes a
 * FeedBackBean with Gson and posts it as the single "data" parameter. A reply with State 1 opens a
 * confirmation dialog whose button closes the screen.
 */
package com.mc.xinweibao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mc.bean.FeedBackTypebean;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.jsonparams.FeedBackBean;
import com.mc.util.AppDefs;
import com.mc.util.URLString;
import com.mc.view.ClearEditText;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity implements View.OnClickListener
{
    private ImageView main_left;
    private TextView main_title;
    /**
     * A text button here, labelled as the submit action.
     */
    private TextView main_right;
    
    private TextView tv_feedback;
    private TextView tv_select;
    private ClearEditText et_content;
    
    private NumberPicker  mfSpinner;
    private AlertDialog fDialog;
    
    private AlertDialog sureDialog;
   
    /**
     * Categories in server order; fVaues holds their names at the same indexes, so one picker
     * index selects both the label and the value.
     */
    private List<FeedBackTypebean> typeList=new ArrayList<FeedBackTypebean>();
    private String[] fVaues;
    /**
     * Picker index shared by the wheel listener and the confirm button; starting at 0 means
     * confirming without scrolling picks the first category.
     */
    private int  select=0;
    /**
     * Empty until a category is confirmed; submit refuses while it stays empty.
     */
    private String selectId="";
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_feedback_layout);
        initTopBar();
        initView();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    private void initView()
    {
        // Built before any submit can happen, so the submit reply can always show it.
        initSureDialog();
        tv_feedback=(TextView)findViewById(R.id.tv_feedback);
        tv_select=(TextView)findViewById(R.id.tv_select);
        tv_select.setOnClickListener(this);
        et_content=(ClearEditText)findViewById(R.id.et_content);
        // fDialog stays null until this request returns at least one category.
        getFeedBackType();

    }
    
    private void initTopBar()
    {
        main_left = (ImageView) findViewById(R.id.main_left);
        main_title = (TextView) findViewById(R.id.main_title);
        main_right = (TextView) findViewById(R.id.main_right);
        main_title.setText("意见反馈");
        main_right.setText("提交");
        main_left.setOnClickListener(this);
        main_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_select:
            {
                // 反馈类型尚未加载时对话框还未创建
                if(fDialog!=null)
                {
                    fDialog.show();
                }
            }
                break;
            case R.id.main_left:
            {
                finish();
            }
            break;
            case R.id.main_right:
            {
                // The category is checked before the text, so with neither filled only the
                // category toast appears.
                if(TextUtils.isEmpty(selectId))
                {
                    Toast.makeText(FeedbackActivity.this, "请选择反馈类型!", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    String content=et_content.getText().toString();
                    // TextUtils.isEmpty only checks for zero length, so whitespace-only text
                    // passes.
                    if(TextUtils.isEmpty(content))
                    {
                        Toast.makeText(FeedbackActivity.this, "请输入反馈内容!", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // The title is always empty; the type is the confirmed category value and
                        // the user id comes from MainApp.userid.
                        FeedBackBean params=new FeedBackBean();
                        params.setDescription(content);
                        params.setTitle("");
                        params.setType(selectId);
                        params.setUserID(MainApp.userid);
                        Gson gson=new Gson();
                        Type type=new TypeToken<FeedBackBean>(){}.getType();
                        String data=gson.toJson(params, type);
                        submitFeedBack(data);
                    }
                }
            }
            break;

            default:
            break;
        }
    }
    private void initSureDialog()
    {
        sureDialog=new AlertDialog.Builder(this).
        		                             setMessage("您的意见我们已经收到，我们将尽快处理相关问题").
        		                             setPositiveButton("确定",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
               sureDialog.dismiss();
               // Finishing here returns the user to the previous screen once the server has
               // accepted the feedback.
               finish();
            }})
           .create();
    }
    private void initFeedBackDialog(final List<FeedBackTypebean> typeList)
    {
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_select, null);
        
        // Names are copied in list order, keeping fVaues index-aligned with typeList.
        fVaues=new String[typeList.size()];
        for (int i = 0; i < typeList.size(); i++)
        {
            fVaues[i]=typeList.get(i).getName();
        }
        mfSpinner=(NumberPicker)view.findViewById(R.id.np_select);
        // An empty typeList would give a max of -1, which NumberPicker does not accept; the
        // caller builds the dialog only when the server returned types.
        mfSpinner.setMaxValue(fVaues.length-1);
        mfSpinner.setMinValue(0);
        mfSpinner.setDisplayedValues(fVaues);
        mfSpinner.setWrapSelectorWheel(false);// 不循环滚动
        // The dialog is built once and its picker view is reused each time it shows, so the wheel
        // keeps its last position between openings.
        mfSpinner.setValue(select);
        mfSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal)
            {
               // Follows the wheel on every change, not only on confirm. Example: confirm index 2,
               // reopen, scroll to 4, cancel; the label and selectId stay on category 2, but
               // select is 4 and a later confirm would pick 4.
               select=mfSpinner.getValue();
            }
        });
        fDialog=new AlertDialog.Builder(this).
                setTitle("选择反馈类型").
                                          setView(view).
                                          setPositiveButton("确定",new DialogInterface.OnClickListener(){

                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {  
                                                // Label and id both come from index select, so they
                                                // always describe the same category.
                                                tv_feedback.setText(fVaues[select]);
                                                selectId=typeList.get(select).getVal();
                                            }}).
                                          setNegativeButton("取消", new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                fDialog.dismiss();
                                            }
                                        })
                .create();
    }
    /**
     * 获取反馈类型列表
     */
    private void getFeedBackType()
    {
        HttpRequest httpRequest = new HttpRequest(this,
                new HttpRequestCallback<String>()
        {
            @Override
            public void onResult(String result)
            {
               if (result == null)
                {
                    Toast.makeText(FeedbackActivity.this,
                                                       "网络不稳定!", Toast.LENGTH_SHORT).show();
                }
               else
               {
                   try
                   {
                       JSONObject jsonObject=new JSONObject(result);
                       // The "body" string is JSON array text, turned into the category list by
                       // Gson.
                       String res=jsonObject.getString("body");
                       Gson gson=new Gson();
                       Type type=new TypeToken<List<FeedBackTypebean>>(){}.getType();
                       List<FeedBackTypebean> tempList=gson.fromJson(res, type);
                       // A null or empty list builds no dialog and shows no toast.
                       if(tempList!=null&&tempList.size()>0)
                       {
                           typeList.addAll(tempList);
                           initFeedBackDialog(typeList);
                       }
                   }
                   catch (JSONException e)
                   {
                       Toast.makeText(FeedbackActivity.this,
                                                          "网络不稳定!", Toast.LENGTH_SHORT).show();
                       e.printStackTrace();
                   }
               }
            }
        });
        // This request has no parameters, so null keys and values go to both the URL builder and
        // postForString.
        String url= AppDefs.getPostURL(AppDefs.GETUSEROPINIONTYPE,URLString.getParams(null, null));
        httpRequest.postForString(url, null, null, true);
    }
    /**
     * 提交反馈信息
     */
    private void submitFeedBack(String data)
    {
        HttpRequest httpRequest = new HttpRequest(this,
                new HttpRequestCallback<String>()
        {
            @Override
            public void onResult(String result)
            {
               if (result == null)
                {
                    Toast.makeText(FeedbackActivity.this,
                                                       "网络不稳定!", Toast.LENGTH_SHORT).show();
                }
               else
               {
                   try
                   {
                       JSONObject  json=new JSONObject(result);
                       // "body" holds nested JSON object text, which is parsed a second time to
                       // reach State and ErrMsg.
                       JSONObject jsonObject=new JSONObject(json.getString("body"));
                       // Only State 1 counts as success; any other value shows the server's
                       // ErrMsg, and a missing key throws and shows the network toast.
                       if(jsonObject.getInt("State")==1)
                       {
                           sureDialog.show();
                       }
                       else
                       {
                           Toast.makeText(FeedbackActivity.this,
                                                              jsonObject.getString("ErrMsg"), Toast.LENGTH_SHORT).show();
                       }
                   }
                   catch (JSONException e)
                   {
                       Toast.makeText(FeedbackActivity.this,
                                                          "网络不稳定!", Toast.LENGTH_SHORT).show();
                       e.printStackTrace();
                   }
               }
            }
        });
        // The whole serialized FeedBackBean travels as this one string value.
        String[] key=new String[]{"data"};
        String[] value=new String[]{data};
        String url= AppDefs.getPostURL(AppDefs.SETUSEROPINION,URLString.getParams(key, value));
        httpRequest.postForString(url, key, value, true);
    }
}
