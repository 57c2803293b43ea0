/*
 * Builds the heart-rate-variability report from the static values in ReportAll_Activity. A
 * circular gauge counts up toward the average heart rate in steps of 10, one per second, driven by
 * a Handler. Four helpers map hrv and three of the six indicators to text bands. A chain of
 * threshold tests then picks one overall evaluation that follows those band texts, and the result
 * is also kept in the static shareData. A grid lists the six indicators with their values, and
 * tapping one shows its explanation.
 */
package com.jaldano.qianzibaixiu.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.ui.activity.ReportAll_Activity;
import com.jaldano.qianzibaixiu.ui.view.AbCircleProgressBar;
import com.jaldano.qianzibaixiu.ui.view.MyGridView;
import com.jaldano.qianzibaixiu.utils.AbAlertDialogFragment;
import com.jaldano.qianzibaixiu.utils.AbDialogUtil;
import com.jaldano.qianzibaixiu.utils.BaseViewHolder;

@SuppressLint("ValidFragment")
public class HRV_abnormality extends Fragment implements AdapterView.OnItemClickListener{
	
	/**
	 * Indexed by grid position, so its order has to match HRV_des_str.
	 */
	private static final int[] Analyzes_Explain = { 
			R.string.psychology,R.string.body,R.string.comprehensive,
			R.string.compression,R.string.ages,R.string.Sympathetics};
	private TextView number,maxText;
	private AbCircleProgressBar mAbProgressBar;
	private TextView assess;
	private MyGridView gridview_hrv;
	private ImageView share;//分享
	/**
	 * Static, so it outlives the fragment and holds the evaluation text of the most recently built
	 * view.
	 */
	public static String shareData;
	/**
	 * Labels for the six grid cells; cell i shows HRV_des_all[i], except cells 4 and 5 (see
	 * getView).
	 */
	int[] HRV_des_str = {R.string.xlyl,R.string.styl,R.string.zhyl,R.string.kynl,R.string.xzgnnl,R.string.jg};
	/**
	 * Gauge maximum; it is both passed to setMax and shown in maxText.
	 */
	private int max = 200;	//最大
	private int progress = 0; //进度
	private int heart_rate;
	
    boolean No_wrong = false;//判断数值是否正确
    String sympatheticAssess = "",mentalPressureAssess = "",bodyPressureAssess = "",compressionAssess = "";
    /**
     * Per-view copy of ReportAll_Activity.HRV_des. Index 0 drives mental, 1 body and 3 combined
     * pressure; 4 selects an age label and 5 is the average heart rate.
     */
    int HRV_des_all[] = new int[6];
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hrv_report, null);
		gridview_hrv = (MyGridView) view.findViewById(R.id.gridview_hrv);
		number = (TextView) view.findViewById(R.id.numberText);
		maxText = (TextView) view.findViewById(R.id.maxText);
		mAbProgressBar = (AbCircleProgressBar) view.findViewById(R.id.circleProgressBar);
		assess = (TextView) view.findViewById(R.id.assess);
		heart_rate = ReportAll_Activity.HRV_des[5];//平均心率,根据心率范围和心率绘制仪表盘
	    mAbProgressBar.set_color_copies(heart_rate);
		maxText.setText(getString(R.string.all) + max);
		mAbProgressBar.setMax(max);
		mAbProgressBar.setProgress(progress);
		// The first step runs at once, setting the gauge to 10; later steps come from
		// mUpdateHandler.
		startAddProgress();
		mAbProgressBar.setAbOnProgressListener(new AbCircleProgressBar.AbOnProgressListener() {//动画进度的监听器
			@Override
			public void onProgress(int progress) {}
			@Override
			public void onComplete() {
				// Clearing progress lets a later startAddProgress call begin again from 10.
				progress = 0;
				mAbProgressBar.reset();
			}
		});
		
		/*
		 * 分析数据
		 */
		// The flag is cleared once per view, so one toast and one finish() cover both checks below.
		No_wrong = false;
		for (int i = 0; i < 6; i++) {
			HRV_des_all[i] = ReportAll_Activity.HRV_des[i];
		    if(HRV_des_all[i] < 0 && !No_wrong){
		    	Toast.makeText(getActivity(), R.string.data_err, Toast.LENGTH_LONG).show();//数据有误R.string.data_err
		    	No_wrong = true;
		    	// finish() only asks the activity to close; this method carries on, so the
		    	// analysis below still runs on the same values.
		    	getActivity().finish();
		    }
		}
		if((ReportAll_Activity.hrv < 0) && !No_wrong){
			Toast.makeText(getActivity(), R.string.data_err, Toast.LENGTH_LONG).show();//数据有误R.string.data_err
			getActivity().finish();
		}
		
		
		  /*
           * 分析数据
           */
		  float hrv = ReportAll_Activity.hrv;
	      // Reset so each helper writes a fresh result for this view; every int and every non-NaN
	      // hrv falls into exactly one band of each helper.
	      sympatheticAssess = null;mentalPressureAssess = null;bodyPressureAssess = null;compressionAssess = null;
	        //交感神经评估
	        getSympathetic(hrv);
	        //心理压力分析
	        getMental_pressure(HRV_des_all);
	        //身体压力分析
	        getBody_pressure(HRV_des_all);
	        //综合压力分析
	        getCompression(HRV_des_all);
	        /*
	         * 分析综合，总评估
	         * */
			if(hrv<=0.4 & HRV_des_all[3]<=60){
				// The first matching test wins: low hrv, then index 0 at most 13, high hrv, index
				// 1 above 50, then the balanced middle band. Each pair splits on index 3 at 60,
				// the last at 80. Example: hrv 1.0 with values 30, 40 and 70 at indices 0, 1 and 3
				// fails the first eight tests and gets Evaluation9.
				assess.setText(sympatheticAssess+","+mentalPressureAssess+","+bodyPressureAssess+","+compressionAssess+";" + getString(R.string.Evaluation1) + "\n");
			}else if(hrv<=0.4 & HRV_des_all[3]>60){
				assess.setText(sympatheticAssess+","+mentalPressureAssess+","+bodyPressureAssess+","+compressionAssess+";" + getString(R.string.Evaluation2) + "\n");
			}else if(HRV_des_all[0]<=13 & HRV_des_all[3]<=60){
				assess.setText(sympatheticAssess+","+mentalPressureAssess+","+bodyPressureAssess+","+compressionAssess+";" + getString(R.string.Evaluation3) + "\n");
			}else if(HRV_des_all[0]<=13 & HRV_des_all[3]>60){
				assess.setText(sympatheticAssess+","+mentalPressureAssess+","+bodyPressureAssess+","+compressionAssess+";" + getString(R.string.Evaluation4) + "\n");
			}else if(hrv>3.9 &HRV_des_all[3]<=60){
				assess.setText(sympatheticAssess+","+mentalPressureAssess+","+bodyPressureAssess+","+compressionAssess+";" + getString(R.string.Evaluation5) + "\n");
			}else if(hrv>3.9 &HRV_des_all[3]>60){
				assess.setText(sympatheticAssess+","+mentalPressureAssess+","+bodyPressureAssess+","+compressionAssess+";" + getString(R.string.Evaluation6) + "\n");
			}else if(HRV_des_all[1]>50 &HRV_des_all[3]<=60){
				assess.setText(sympatheticAssess+","+mentalPressureAssess+","+bodyPressureAssess+","+compressionAssess+";" + getString(R.string.Evaluation7) + "\n");
			}else if(HRV_des_all[1]>50 &HRV_des_all[3]>60){
				assess.setText(sympatheticAssess+","+mentalPressureAssess+","+bodyPressureAssess+","+compressionAssess+";" + getString(R.string.Evaluation8) + "\n");
			}else if(hrv>=0.8&hrv<=3.9&HRV_des_all[0]>13&HRV_des_all[0]<=51&HRV_des_all[1]<=50&HRV_des_all[3]>40&HRV_des_all[3]<=80){
				assess.setText(sympatheticAssess+","+mentalPressureAssess+","+bodyPressureAssess+","+compressionAssess+";" + getString(R.string.Evaluation9) + "\n");
			}else if(hrv>=0.8&hrv<=3.9&HRV_des_all[0]>13&HRV_des_all[0]<=51&HRV_des_all[1]<=50&HRV_des_all[3]>80){
				assess.setText(sympatheticAssess+","+mentalPressureAssess+","+bodyPressureAssess+","+compressionAssess+";" + getString(R.string.Evaluation10)+ "\n");
			}else{
				// Reached when no test above holds, e.g. hrv 0.6 with index 0 above 13 and index 1
				// at most 50, or a middle hrv with index 0 above 51; only this evaluation is
				// shown, without the band texts.
				assess.setText(getString(R.string.Evaluation11)+ "\n");
			}
			//设置分享数据
			shareData = assess.getText().toString();
		//绑定数据
		HRV_des_myadater hrb_adapter = new HRV_des_myadater(HRV_des_str,HRV_des_all,hrv);
		gridview_hrv.setAdapter(hrb_adapter);
		gridview_hrv.setOnItemClickListener(this);
		return view;
	}
	
	//交感神经评估,hrv<0.4：迷走神经占主导 0.4<hrv<0.8：迷走神经占明显优势。
    //0.8<hrv<1.5 ：迷走与交感神经水平均衡。hrv>1.5&hrv<3.9：交感神经占主导
   // hrv>3.9：交感神经占明显优势
	private void getSympathetic(float hrv) {
		if (hrv <= 0.4) {
			sympatheticAssess = getString(R.string.Sympathetic1);
		} else if (hrv > 0.4 & hrv < 0.8) {
			sympatheticAssess = getString(R.string.Sympathetic2);
		} else if (hrv >= 0.8 && hrv <= 1.5) {
			sympatheticAssess = getString(R.string.Sympathetic3);
		} else if (hrv > 1.5 & hrv <= 3.9) {
			sympatheticAssess = getString(R.string.Sympathetic4);
		} else if (hrv > 3.9) {
			sympatheticAssess = getString(R.string.Sympathetic5);
		}
	}
	
	//综合压力分析，心率过快心跳过快、呼吸紧张等'
	private void getCompression(int[] HRV_des_all) {
		if (HRV_des_all[3] <= 20) {
			compressionAssess = getString(R.string.Compression1);
		} else if (HRV_des_all[3] <= 40 & HRV_des_all[3] > 20) {
			compressionAssess = getString(R.string.Compression2);
		} else if (HRV_des_all[3] <= 60 & HRV_des_all[3] > 40) {
			compressionAssess = getString(R.string.Compression3);
		} else if (HRV_des_all[3] <= 80 & HRV_des_all[3] > 60) {
			compressionAssess = getString(R.string.Compression4);
		} else if (HRV_des_all[3] > 80) {
			compressionAssess = getString(R.string.Compression5);
		}
	}
	
	// 身体压力分析
	private void getBody_pressure(int[] HRV_des_all) {
		if (HRV_des_all[1] <= 25) {
			bodyPressureAssess = getString(R.string.body_pressure1);
		} else if (HRV_des_all[1] <= 50 & HRV_des_all[1] > 25) {
			bodyPressureAssess = getString(R.string.body_pressure2);
		} else if (HRV_des_all[1] <= 75 & HRV_des_all[1] > 50) {
			bodyPressureAssess = getString(R.string.body_pressure3);
		} else if (HRV_des_all[1] > 75) {
			bodyPressureAssess = getString(R.string.body_pressure4);
		}
	}

	// 心理压力分析
	private void getMental_pressure(int[] HRV_des_all) {
		if ( HRV_des_all[0] <= 13) {
			mentalPressureAssess = getString(R.string.mental_pressure1);
		} else if (HRV_des_all[0] <= 51 & HRV_des_all[0] > 13) {
			mentalPressureAssess = getString(R.string.mental_pressure2);
		} else if (HRV_des_all[0] <= 75 & HRV_des_all[0] >51) {
			mentalPressureAssess = getString(R.string.mental_pressure3);
		} else if (HRV_des_all[0] >75) {
			mentalPressureAssess = getString(R.string.mental_pressure4);
		}
	}
	
	/*
	 * 每秒进度加10，直到达到平均心率
	 */
	public void startAddProgress(){
		progress += 10;
		if (progress > heart_rate) {
			number.setText("" + heart_rate);
			mAbProgressBar.setProgress(heart_rate);
		}else{
			number.setText(String.valueOf(progress));
			mAbProgressBar.setProgress(progress);
			mUpdateHandler.sendEmptyMessageDelayed(1, 1000);
		}
	}
	
	/**
	 * Dropping queued steps keeps startAddProgress from writing to the views of a destroyed view.
	 */
	@Override
	public void onDestroyView() {
		// A new view starts the count-up again from onCreateView.
		mUpdateHandler.removeMessages(1);
		super.onDestroyView();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment; what 1
	 * is the message startAddProgress posts.
	 */
	private Handler mUpdateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				startAddProgress();
				break;
			default:
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	 class ViewHander{
       private TextView tv,tv1;
    }

	/* 
	 * 当用户单击自定义控件的一个项目时，调用接口对象的此方法。 
	 * @param parent AdapterView 发生此单击事件的关联 
	 * @param view 在 AdapterView 中显示的视图 
	 * @param position 视图在适配器中的位置 
	 * @param id 所单击项目的行 id  
	 */ 

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// position indexes Analyzes_Explain, whose six entries line up with the six grid cells;
		// neither dialog callback does anything.
		switch (parent.getId()) {
		case R.id.gridview_hrv:
			AbDialogUtil.showAlertDialog(getActivity(), 0, getActivity().getString(R.string.xdbg), getActivity().getResources().getString(Analyzes_Explain[position]), new AbAlertDialogFragment.AbDialogOnClickListener(){
				@Override
				public void onPositiveClick() {}
				@Override
				public void onNegativeClick() {}
			});
			break;
		}
	}
	
	/**
	 * Each of the six cells shows a label from HRV_des_str and, beneath it, a red value line.
	 */
	class HRV_des_myadater extends BaseAdapter{
	    private int[] HRV_des_str,HRV_des;
        private  float hrv;
        
	    public HRV_des_myadater(int[] HRV_des_str,int[] HRV_des,float hrv){
            this.HRV_des_str = HRV_des_str;
            this.HRV_des = HRV_des;
            this.hrv= hrv;
        }
        @Override
        public int getCount() {
            return HRV_des_str.length;
        }

        @Override
        public Object getItem(int position) {
            return HRV_des_str[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
           
        	if(convertView == null){
        		convertView = View.inflate(getActivity(), R.layout.grid_item, null);
        	}
        	
        	TextView tv_item = BaseViewHolder.get(convertView, R.id.tv_item);
        	TextView tv_item_des = BaseViewHolder.get(convertView, R.id.tv_item_des);
        	// Color and visibility are set on every call because a recycled cell keeps whatever an
        	// earlier position left on it.
        	tv_item_des.setTextColor(Color.RED);
        	tv_item_des.setVisibility(View.VISIBLE);
        	tv_item.setText(HRV_des_str[position]);
        	// Cell 4 maps codes 1 to 5 to an age-group label; any other code falls back to the
        	// same label as code 1.
        	if(position ==4){
        		switch (HRV_des[position]) {
				case 1:
					tv_item_des.setText(R.string.qsn);
					break;
				case 2:
					tv_item_des.setText(R.string.qn);
					break;
				case 3:
					tv_item_des.setText(R.string.zn);
					break;
				case 4:
					tv_item_des.setText(R.string.nqlr);
					break;
				case 5:
					tv_item_des.setText(R.string.ln);
					break;
				default:
					tv_item_des.setText(R.string.qsn);
					break;
				}
        	}else if(position != 5){
        		// Cells 0 to 3 show the value in parentheses, e.g. 42 becomes (42).
        		tv_item_des.setText(String.format("(%s)",HRV_des_all[position]));
        	}
        	if(position ==5){
        	   // Cell 5 shows hrv with five decimals, e.g. 1.2 becomes (1.20000), in place of the
        	   // average heart rate stored at index 5.
        	   tv_item_des.setText(String.format("(%.5f)",ReportAll_Activity.hrv));
        	}
            return convertView;
        }
        
        
    }

}
