/*
 * Shows the list of invited friends. bindUI hides the no-data text and the header, then
 * InviteListTask posts to the invite-list endpoint behind a loading dialog. On success each member
 * becomes an inflated row added to mInviteLayout and the header is shown; an empty list shows the
 * no-data text instead. A not-logged-in message triggers a login with the stored credentials and
 * then a new request, and the right title text opens the rule page.
 */
package com.cyvazo.qsd.ui.my;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvazo.qsd.bean.Invite;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.bean.User;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.LoginAsyncTask;
import com.cyvazo.qsd.ui.main.AgreeActivity;
import com.eldatro.demo.R;

import java.util.HashMap;

/**
 * 邀请列表
 */
public class InviteListActivity extends BaseActivity
{

	/** 内容 */
	private LinearLayout mInviteLayout;
	/** 内容title */
	private LinearLayout mInviteTitleLayout;
	/** 暂无数据 */
	private TextView mNoData;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		onCreated(R.layout.invite_list);
	}

	@Override
	public void populateUI()
	{
		super.populateUI();
		mInviteLayout = (LinearLayout) findViewById(R.id.bank_list_layout);
		mInviteTitleLayout = (LinearLayout) findViewById(R.id.invite_layout);
		mNoData=(TextView) findViewById(R.id.no_data);
	}

	@Override
	public void bindUI()
	{
		super.bindUI();
		mTitleTxt.setText("推荐列表");
		mLeftBtn.setVisibility(View.VISIBLE);
		mRightTxt.setText("推荐规则");
		mRightTxt.setVisibility(View.VISIBLE);
		// Both start hidden so nothing shows until the response decides between rows and the
		// no-data text.
		mNoData.setVisibility(View.GONE);
		mInviteTitleLayout.setVisibility(View.GONE);

		/** 邀请列表 */
		new InviteListTask().execute(1);
	}

	@Override
	public void bindListener()
	{
		super.bindListener();
		mRightTxt.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putString("title", "推荐规则");
				bundle.putString("url", getResources().getString(R.string.invite_rule));
				startActivity(AgreeActivity.class, bundle);
			}
		});
	}

	class InviteListTask extends AsyncTask<Object, Void, Invite>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The dialog opened here is closed at the start of onPostExecute, on success and
			// failure alike.
			showDialog(LOADING_DEFAULT);
		}

		@Override
		protected Invite doInBackground(Object... params)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			return HttpHelper.getInstance().doHttpsPost(InviteListActivity.this,
					"https://www.finance-app.example/api/user/inviteList.do", map, Invite.class);
		}

		@Override
		protected void onPostExecute(Invite result)
		{
			super.onPostExecute(result);
			removeDialog(LOADING_DEFAULT);
			if (result != null)
			{
				if (result.getStatus() == 0)
				{
					if (result.getData() != null)
					{
						User.Data[] list = result.getData().getMembers();
						// A null member array and a zero-length one are treated the same way: the
						// no-data text shows and the header stays hidden.
						if (list != null && list.length > 0)
						{
							for (int i = 0; i < list.length; i++)
							{
								// Each member gets its own inflated row whose three text views are
								// filled with name, reward and creation date.
								View view = LayoutInflater.from(InviteListActivity.this).inflate(R.layout.bank_limit_item, null);
								/** 姓名 */
								TextView bankName = (TextView) view.findViewById(R.id.bank_name_item);
								/** 红包金额 */
								TextView min = (TextView) view.findViewById(R.id.bank_min_item);
								/** 日期 */
								TextView max = (TextView) view.findViewById(R.id.bank_max_item);
								// With a non-empty name, the row shows the name on one line and
								// the user name on the next; otherwise only the user name.
								if (list[i].getName() != null && !TextUtils.isEmpty(list[i].getName()))
								{
									bankName.setText(list[i].getName()+"\n"+list[i].getUsername());
								}
								else
								{
									bankName.setText(list[i].getUsername());
								}
								// The reward gets a 元 suffix only when it is non-empty, so a
								// missing reward shows a blank cell rather than a bare unit.
								if (list[i].getRefereeReward() != null && !TextUtils.isEmpty(list[i].getRefereeReward()))
								{
									min.setText(list[i].getRefereeReward()+"元");
								}
								else
								{
									min.setText("");
								}
								max.setText(list[i].getGmtCreated());
								// Rows are appended without clearing mInviteLayout, so each
								// completed run adds its rows after any already there.
								mInviteLayout.addView(view);
								mInviteLayout.setVisibility(View.VISIBLE);
							}
							mInviteTitleLayout.setVisibility(View.VISIBLE);
						}
						else
						{
							mNoData.setVisibility(View.VISIBLE);
							mInviteTitleLayout.setVisibility(View.GONE);
						}
					}
				}
				else if (result.getMessage().equals(getString(R.string.user_unlogin)))
				{
					if (!TextUtils.isEmpty(getUserName()) && !TextUtils.isEmpty(getPwd()))
					{
						// 重新登录
						LoginAsyncTask task = new LoginAsyncTask(InviteListActivity.this)
						{
							@Override
							public void doPost(Response result)
							{
								// 登录成功
								if (result != null && result.getStatus().equals("0"))
								{
									/** 邀请列表 */
									setLoginToken(getToken());
									// A new task instance is required because an AsyncTask runs
									// only once; it shows the dialog again and redoes the
									// rendering.
									new InviteListTask().execute(1);
								}
							}
						};
						task.execute(getUserName(), getPwd());
					}
				}
				else
				{
					showMessage(result.getMessage());
				}
			}
			else
			{
				// 请求失败
				msgPromit();
			}
		}
	}
}
