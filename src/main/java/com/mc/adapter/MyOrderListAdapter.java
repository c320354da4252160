/*
 * Binds a list of orders to rows that show the station, vehicle, service date, package names,
 * total and the order's items, and turns each order's status code into a label and up to two
 * action buttons. Rows with more than two items show either two or all of them, depending on a
 * maxShow value stored on the order bean, so the expanded state survives view recycling. The
 * buttons open the payment or evaluation screen, or confirmation dialogs that post cancel or
 * complete requests. On success the order is removed from the list when setAllFlag was given 1;
 * otherwise its status is changed. Either way the list is then refreshed. A countdown timer shared
 * with the SMS-code dialog blocks resending the code for sixty seconds.
 */
package com.mc.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mc.bean.MyOrderItems;
import com.mc.bean.MyOrderProjectsBean;
import com.mc.bean.MyOrdersListBean;
import com.mc.httputils.HttpRequest;
import com.mc.httputils.HttpRequestCallback;
import com.mc.util.AppDefs;
import com.mc.util.DateUtil;
import com.mc.util.URLString;
import com.mc.view.ClearEditText;
import com.mc.xinweibao.MainApp;
import com.mc.xinweibao.OrderEvaluateActivity;
import com.mc.xinweibao.R;
import com.mc.xinweibao.ThirdOnlinePayOrderServicesActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单列表适配器
 *
 */
public class MyOrderListAdapter extends BaseAdapter {

    private Context mContext;
    private List<MyOrdersListBean> mList;
    private LayoutInflater mInflater;
    private ImageLoader mImageLoader;
    /**
     * Holds whichever confirmation dialog was built last; each init method replaces it.
     */
    private AlertDialog dialog;
    /**
     * Set through setAllFlag; when 1, a cancelled or completed order is removed from the list
     * instead of having its status rewritten.
     */
    private int all;
    /**
     * True while a new SMS code may be requested; each countdown tick clears it, and both the
     * countdown finishing and the code dialog being dismissed set it again.
     */
    private boolean flag=true;

    /**
     * The list is kept by reference, so the adapter reads and removes entries in the caller's
     * list; the timer is created once here with a 60,000 ms span ticking every 1,000 ms and reused
     * for every code request.
     */
    public MyOrderListAdapter(Context context, List<MyOrdersListBean> list) {
        this.mContext = context;
        this.mList = list;
        this.mInflater = LayoutInflater.from(context);
        this.mImageLoader = ImageLoader.getInstance();
        myCount=new MyCount(60*1000, 1000);
    }

    /**
     * Only the value 1 changes behaviour; any other value keeps finished orders in the list with
     * an updated status.
     */
    public void setAllFlag(int all){
        this.all=all;
    }

    /**
     * Asks the user to confirm cancelling the order at position; only the positive button calls
     * cancelOrder, which reports its result through a callback and refreshes the list itself.
     */
    private void initDialog(final int position) {
        dialog=new AlertDialog.Builder(mContext).setMessage("是否确定取消该订单").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelOrder(position);
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        dialog.show();
    }

    /**
     * Shows a dialog with a code field and a send control; the send control requests an SMS code
     * for the logged-in user's phone only while flag is true, and the countdown then relabels it
     * each second. Confirming calls completeOrder for position.
     */
    private void initSureDialog(final int position) {
        View view = mInflater.inflate(R.layout.dialog_sure_order_layout, null);
        // Stored on the adapter because MyCount updates this label from its timer callbacks.
        tv_send = (TextView) view.findViewById(R.id.tv_send);
        final ClearEditText et_code = (ClearEditText) view.findViewById(R.id.et_code);
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(flag){
                    getMsgCode(MainApp.theApp.mLoginUtils.getUserPhone());
                }
            }
        });
        dialog=new AlertDialog.Builder(mContext).setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                completeOrder(position);
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cancelling here stops the timer from writing to the label of a closed dialog,
                // and resetting flag lets the next dialog send a code at once.
                myCount.cancel();
                flag=true;
            }
        });
        dialog.show();
    }

    /**
     * Plain confirmation used by the status 5 completion button: confirming calls completeOrder
     * with no code step.
     */
    private void initSureDialogNew(final int position) {
        View view = mInflater.inflate(R.layout.dialog_sure_order_layout_new, null);
        dialog=new AlertDialog.Builder(mContext).setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                completeOrder(position);
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        dialog.show();
    }

    @Override
    public int getCount() {
        // One row per order; mList must not be null.
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null in every case; rows read orders directly from mList by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when an order is removed.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Rows are recycled: a view is inflated and its children cached in a ViewHolder tag only
        // when there is no view to reuse, so every field below must be set on each call to
        // overwrite the previous order's data.
        ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.list_item_my_orders1, null);
            holder=new ViewHolder();
            holder.rl_parts= (LinearLayout) view.findViewById(R.id.rl_parts);
            holder.xu_line=view.findViewById(R.id.xu_line);
            holder.tv_show=(TextView)view.findViewById(R.id.tv_show);
            holder.tv_shop_name=(TextView)view.findViewById(R.id.tv_shop_name);
            holder.tv_order_state=(TextView)view.findViewById(R.id.tv_order_state);
            holder.tv_time=(TextView)view.findViewById(R.id.tv_time);
            holder.tv_car=(TextView)view.findViewById(R.id.tv_car);
            holder.tv_taocan=(TextView)view.findViewById(R.id.tv_taocan);
            holder.tv_count=(TextView)view.findViewById(R.id.tv_count);
            holder.tv_price=(TextView)view.findViewById(R.id.tv_price);
            holder.bt_right=(Button)view.findViewById(R.id.bt_right);
            holder.bt_left=(Button)view.findViewById(R.id.bt_left);
            view.setTag(holder);
        } else {
            holder= (ViewHolder) view.getTag();
        }
        final MyOrdersListBean bean = mList.get(position);
        // The item list must not be null; it is read on every bind and by the toggle listener.
        final List<MyOrderItems> itemsList = bean.getItems();
        // Builds the package line as name-grade pairs, each followed by a space; e.g. project A
        // with grade 1 and B with grade 4 give "A-原厂套餐 B-其它套餐 ". A null project list leaves the
        // line empty.
        StringBuilder builder=new StringBuilder();
        if (bean.getProjects() != null) {
            for (MyOrderProjectsBean item : bean.getProjects()) {
                builder.append(item.getProjectName());
                if(item.getGrade()==1){
                    builder.append("-").append("原厂套餐").append(" ");
                }else if(item.getGrade()==2){
                    builder.append("-").append("升级套餐").append(" ");
                }else if(item.getGrade()==3){
                    builder.append("-").append("经济套餐").append(" ");
                }else{
                    builder.append("-").append("其它套餐").append(" ");
                }
            }
        }
        holder.tv_taocan.setText(builder.toString());
        holder.tv_shop_name.setText(bean.getStationName());
        // Status 0 shows pay and cancel, 5 the completion button and 6 the evaluate button; 1 to
        // 4, 7, -1 to -3 and any other value hide both. Visibility is set in every branch because
        // a recycled row may still show another order's buttons.
        final int orderStatus = bean.getOrderStatus();
        if(orderStatus==0){
            holder.tv_order_state.setText("待付款");
            holder.bt_right.setVisibility(View.VISIBLE);
            holder.bt_left.setVisibility(View.VISIBLE);
            holder.bt_right.setText("去付款");
            holder.bt_left.setText("取消订单");
        }else if(orderStatus==1||orderStatus==2||orderStatus==3||orderStatus==4){
            holder.tv_order_state.setText("待确认");
            holder.bt_right.setVisibility(View.GONE);
            holder.bt_left.setVisibility(View.GONE);
        }else if(orderStatus==5){
            holder.tv_order_state.setText("待确认");
            holder.bt_right.setVisibility(View.VISIBLE);
            holder.bt_left.setVisibility(View.GONE);
            holder.bt_right.setText("保养完成");
        }else if(orderStatus==6){
            holder.tv_order_state.setText("待评价");
            holder.bt_right.setVisibility(View.VISIBLE);
            holder.bt_left.setVisibility(View.GONE);
            holder.bt_right.setText("去评价");
        }else if(orderStatus==7){
            holder.tv_order_state.setText("已完成");
            holder.bt_right.setVisibility(View.GONE);
            holder.bt_left.setVisibility(View.GONE);
        }else if(orderStatus==-1||orderStatus==-2||orderStatus==-3){
            holder.tv_order_state.setText("已取消");
            holder.bt_right.setVisibility(View.GONE);
            holder.bt_left.setVisibility(View.GONE);
        }else{
            holder.tv_order_state.setText("未知");
            holder.bt_right.setVisibility(View.GONE);
            holder.bt_left.setVisibility(View.GONE);
        }
        // isMorning 0 appends afternoon (下午); any other value appends morning (上午).
        if (bean.getIsMorning() == 0) {
            holder.tv_time.setText(DateUtil.getStringDate(bean.getServiceDate(), "yyyy-MM-dd")
                    + "下午");
        } else {
            holder.tv_time.setText(DateUtil.getStringDate(bean.getServiceDate(), "yyyy-MM-dd")
                    + "上午");
        }
        // The count comes from the bean's itemcount as given, not from the size of the item list.
        holder.tv_count.setText("共" + bean.getItemcount() + "件商品");
        holder.tv_car.setText(bean.getAutoModelName());
        holder.tv_price.setText("￥"+bean.getPayAmount());
        // Copied to a final local so the click listener below can capture it.
        final ViewHolder finalHolder = holder;
        // 展开或收起前两项之外的商品
        holder.tv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // maxShow on the bean is the toggle state: at most 2 means collapsed, so a click
                // appends items from index 2 onward below the two already shown and records the
                // full count. Otherwise all child views are cleared and only the first two are
                // rebuilt. E.g. with 5 items, expanding appends 3 views, sets maxShow to 5 and
                // reads "收起3项".
                if (bean.getMaxShow() <= 2) {
                    for (int i = 2; i < itemsList.size(); i++) {
                        finalHolder.tv_show.setVisibility(View.VISIBLE);
                        View rl = mInflater.inflate(R.layout.list_item_my_child_order, null);
                        // Only the last item gets show=false, so no divider is drawn below it.
                        if (i == itemsList.size() - 1) {
                            showItems(itemsList.get(i), rl, false);
                        } else {
                            showItems(itemsList.get(i), rl, true);
                        }
                        finalHolder.rl_parts.addView(rl);
                    }
                    bean.setMaxShow(itemsList.size());
                    finalHolder.tv_show.setText("收起" + (bean.getMaxShow() - 2) + "项");
                } else {
                    finalHolder.rl_parts.removeAllViews();
                    // Rebuilding the first two assumes more than two items; the toggle is hidden
                    // for rows with two or fewer.
                    for (int i = 0; i < 2; i++) {
                        finalHolder.tv_show.setVisibility(View.VISIBLE);
                        View rl = mInflater.inflate(R.layout.list_item_my_child_order, null);
                        if (i == 1) {
                            showItems(itemsList.get(i), rl, false);
                        } else {
                            showItems(itemsList.get(i), rl, true);
                        }
                        finalHolder.rl_parts.addView(rl);
                    }
                    bean.setMaxShow(2);
                    finalHolder.tv_show.setText("显示其余" + (itemsList.size() - 2) + "件");
                }
            }
        });
        // Two or fewer items: all are shown, and the toggle and its line are hidden.
        if (itemsList.size() <= 2) {
            holder.tv_show.setVisibility(View.GONE);
            holder.xu_line.setVisibility(View.GONE);
            holder.rl_parts.removeAllViews();
            for (int i = 0; i < itemsList.size(); i++) {
                View rl = mInflater.inflate(R.layout.list_item_my_child_order, null);
                if (i == itemsList.size() - 1) {
                    showItems(itemsList.get(i), rl, false);
                } else {
                    showItems(itemsList.get(i), rl, true);
                }
                holder.rl_parts.addView(rl);
            }
        } else {
            // Redraws from the bean's maxShow rather than from the reused view, so a recycled row
            // shows this order's own expanded or collapsed state. The container is cleared first
            // because it still holds the previous order's item rows.
            if (bean.getMaxShow() <= 2) {
                holder.rl_parts.removeAllViews();
                for (int i = 0; i < 2; i++) {
                    holder.tv_show.setVisibility(View.VISIBLE);
                    holder.xu_line.setVisibility(View.VISIBLE);
                    View rl = mInflater.inflate(R.layout.list_item_my_child_order, null);
                    if (i == 1) {
                        showItems(itemsList.get(i), rl, false);
                    } else {
                        showItems(itemsList.get(i), rl, true);
                    }
                    holder.rl_parts.addView(rl);
                }
                // E.g. 5 items collapsed reads "显示其余3件", counting the hidden items.
                holder.tv_show.setText("显示其余" + (itemsList.size() - 2) + "件");
            } else {
                holder.rl_parts.removeAllViews();
                for (int i = 0; i < itemsList.size(); i++) {
                    holder.tv_show.setVisibility(View.VISIBLE);
                    holder.xu_line.setVisibility(View.VISIBLE);
                    View rl = mInflater.inflate(R.layout.list_item_my_child_order, null);
                    if (i == itemsList.size() - 1) {
                        showItems(itemsList.get(i), rl, false);
                    } else {
                        showItems(itemsList.get(i), rl, true);
                    }
                    holder.rl_parts.addView(rl);
                }
                holder.tv_show.setText("收起" + (bean.getMaxShow() - 2) + "项");
            }
        }

        // orderStatus is captured at bind time, so a click acts on the status shown when the row
        // was last drawn; any status other than 0, 5 or 6 does nothing.
        holder.bt_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(orderStatus==0){
                    Intent intent=new Intent(mContext,ThirdOnlinePayOrderServicesActivity.class);
                    // The id goes as a string under "orders" here, but as the raw value under
                    // "orderid" for evaluation.
                    intent.putExtra("orders", bean.getOrderID()+"");
                    mContext.startActivity(intent);
                }else if(orderStatus==5){
                    initSureDialogNew(position);
                }else if(orderStatus==6){
                    Intent intent=new Intent(mContext,OrderEvaluateActivity.class);
                    intent.putExtra("orderid",bean.getOrderID());
                    mContext.startActivity(intent);
                }
            }
        });

        // Only status 0 shows this button, and then it opens the cancel confirmation.
        holder.bt_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(orderStatus==0) {
                    initDialog(position);
                }
            }
        });
        return view;
    }

    /**
     * Fills one inflated child row from an item: name, category, "x" plus count, and an image
     * loaded through ImageLoader with the app-wide display options. show controls the divider
     * under the row; partsID 0 selects icon_shiyong, any other value icon_more_peijian.
     */
    private void showItems(MyOrderItems item, View rl, boolean show) {
        TextView tv_peijian_name = (TextView) rl.findViewById(R.id.tv_peijian_name);
        TextView tv_peijian_pipei = (TextView) rl.findViewById(R.id.tv_peijian_pipei);
        TextView tv_count = (TextView) rl.findViewById(R.id.tv_count);
        ImageView iv_peijian = (ImageView) rl.findViewById(R.id.iv_peijian);
        ImageView iv_shiyong = (ImageView) rl.findViewById(R.id.iv_shiyong);
        View v_line = rl.findViewById(R.id.v_line);
        tv_peijian_name.setText(item.getItemName());
        tv_peijian_pipei.setText(item.getCategoryName());
        tv_count.setText("x" + item.getItemCount());
        mImageLoader.displayImage(item.getItemImages(), iv_peijian, MainApp.theApp.options);
        if (show) {
            v_line.setVisibility(View.VISIBLE);
        } else {
            v_line.setVisibility(View.GONE);
        }
        if(item.getPartsID()==0){
            iv_shiyong.setImageResource(R.drawable.icon_shiyong);
        }else{
            iv_shiyong.setImageResource(R.drawable.icon_more_peijian);
        }
    }

    /**
     * Caches one row's child views so findViewById runs only when a row is first inflated;
     * rl_parts receives the item child rows.
     */
    class ViewHolder {
        private LinearLayout rl_parts;
        private View xu_line;
        private TextView tv_show;
        private TextView tv_shop_name;
        private TextView tv_order_state;
        private TextView tv_time;
        private TextView tv_car;
        private TextView tv_taocan;
        private TextView tv_count;
        private TextView tv_price;
        private Button bt_right;
        private Button bt_left;
    }

    /**
     * Posts the order id to the cancel endpoint. The order object is looked up before the request
     * and captured, so the callback removes or updates that object rather than whatever then sits
     * at position. The reply is parsed as JSON whose "body" field is itself a JSON string holding
     * State and ErrMsg; State 1 means success.
     */
    private void cancelOrder(final int position){
        final MyOrdersListBean order = mList.get(position);
        HttpRequest httpRequest=new HttpRequest(mContext, new HttpRequestCallback<String>() {
            @Override
            public void onResult(String result) {
                // A null result is reported as an unstable network and changes nothing.
                if (result == null) {
                    Toast.makeText(mContext, "网络不稳定！", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject object = new JSONObject(result);
                        JSONObject object1 = new JSONObject(object.getString("body"));
                        int state = object1.getInt("State");
                        if (state == 1) {
                            Toast.makeText(mContext, "取消成功", Toast.LENGTH_SHORT).show();
                            // With all set to 1 the row disappears; otherwise it stays with status
                            // -1, which getView shows as cancelled with no buttons.
                            if (all == 1) {
                                mList.remove(order);
                            } else {
                                order.setOrderStatus(-1);
                            }
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(mContext, object1.getString("ErrMsg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A reply that fails to parse is only logged; the list is left unchanged
                        // and no message is shown.
                        e.printStackTrace();
                    }
                }
            }
        });
        String[] name = new String[]{"orderID"};
        String[] key = new String[]{order.getOrderID() + ""};
        // The same names and values are passed both to URLString.getParams for the URL and to
        // postForString.
        String url = AppDefs.getPostURL(AppDefs.CANCELORDER,
                URLString.getParams(name, key));
        httpRequest.postForString(url,name,key,true);
    }

    /**
     * Requests an SMS code for phone with type "4"; only a State 1 reply starts the 60-second
     * countdown, so a failed request leaves sending enabled.
     */
    private void getMsgCode(String phone) {
        HttpRequest httpRequest=new HttpRequest(mContext, new HttpRequestCallback<String>() {
            @Override
            public void onResult(String result) {
                if (result == null) {
                    Toast.makeText(mContext, "网络不稳定", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject object = new JSONObject(result);
                        JSONObject object1 = new JSONObject(object.getString("body"));
                        int state = object1.getInt("State");
                        if (state == 1) {
                            // Starting the timer here means flag stays true until the server
                            // accepts the request.
                            myCount.start();
                            Toast.makeText(mContext, "发送验证码成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, object1.getString("ErrMsg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        String[] key={"phoneNum","type"};
        String[] value={phone,"4"};
        String url = AppDefs.getPostURL(AppDefs.SENDSMS,
                URLString.getParams(key, value));
        httpRequest.postForString(url,key,value,true);
    }


    /**
     * Uses the same request and reply handling as cancelOrder, against the complete endpoint.
     * Success either removes the order when all is 1 or moves it to status 6, which getView shows
     * with the evaluate button.
     */
    private void completeOrder(final int position){
        final MyOrdersListBean order = mList.get(position);
        HttpRequest httpRequest=new HttpRequest(mContext, new HttpRequestCallback<String>() {
            @Override
            public void onResult(String result) {
                if (result == null) {
                    Toast.makeText(mContext, "网络不稳定！", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject object = new JSONObject(result);
                        JSONObject object1 = new JSONObject(object.getString("body"));
                        int state = object1.getInt("State");
                        if (state == 1) {
                            Toast.makeText(mContext, "确认已完成", Toast.LENGTH_SHORT).show();
                            if(all==1){
                                mList.remove(order);
                            }else{
                                order.setOrderStatus(6);
                            }
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(mContext, object1.getString("ErrMsg"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        String[] key={"orderID"};
        String[] value={order.getOrderID()+""};
        String url= AppDefs.getPostURL(AppDefs.COMPLETEORDER,
                URLString.getParams(key,value));
        httpRequest.postForString(url,key,value,true);
    }

    /**
     * Label of the send control in the most recently built code dialog; MyCount writes to it on
     * every tick.
     */
    TextView tv_send;
    private MyCount myCount;

    // 验证码重新发送倒计时
    class MyCount extends CountDownTimer {

        /**
         * Takes the total span and the tick interval in milliseconds; the adapter passes 60,000
         * and 1,000.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the resend label and allows sending again.
            tv_send.setText("重新发送");
            flag=true;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, e.g. 42,300 ms remaining reads "42秒后重新发送". Clearing flag
            // on each tick keeps clicks on the label from sending another request.
            tv_send.setText(millisUntilFinished / 1000 + "秒后重新发送");
            flag=false;
        }
    }
}
