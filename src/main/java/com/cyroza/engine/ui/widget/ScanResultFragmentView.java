/*
 * Displays one scan result inside an inflated card: app name, icon, threat name, risk styling,
 * install state and the parsed threat description. It also wires the card's buttons to click
 * listeners. Construction resolves colours, inflates the layout, caches its child views and then
 * attaches those listeners. bindInfo later copies an AppInfo into the views and ends by parsing
 * its description. The ScanActionListener is held in a field set separately through
 * setScanResultListener, and the remaining setters let a host hide or restyle parts of the card
 * after binding.
 */
package com.cyroza.engine.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroza.engine.framework.listener.ScanActionListener;
import com.cyroza.engine.security.content.AppInfo;
import com.cyroza.engine.security.util.ResUtil;
import com.cyroza.engine.util.IconLoader;
import com.cyroza.engine.util.NameUtil;

public class ScanResultFragmentView extends LinearLayout {
	ImageView resultIcon;
	ImageView titleIcon;
	TextView nameText;
	TextView contentText;
	TextView timeText;
	TextView titleText;
	TextView familyText;
	RelativeLayout titleLayout;
	RelativeLayout contentLayout;
	View arrowRight;
	View divider;
	LinearLayout detailLayout;
	LinearLayout describeLayout1;
	LinearLayout describeLayout2;
	LinearLayout describeLayout3;
	TextView virusNameText;
	TextView describeText1;
	TextView describeText2;
	TextView describeText3;
	TextView suggestText;
	TextView legitimateText;
	TextView suggestTitleText;
	Button closeButton;
	Button uninstallButton;
	Button moreButton;

	RelativeLayout detailTitleLayout;
	TextView filePathText;
	View separator;
	View describeTitle;
	Context context;
	TextView riskyTypeText;
	TextView fileStateText;
	LinearLayout fileStateLayout;
	LinearLayout filePathLayout;
	ResolveButton resolveButton;
	AppInfo appInfo;
	ScanActionListener scanResultListener;

	/**
	 * Colour values resolved once in the constructor. riskyColor and blackColor style the threat
	 * text by risk level, and systemColor marks system apps.
	 */
	int riskyColor;
	int blackColor;
	int systemColor;

	public ScanResultFragmentView(Context context) {
		// Used when the view is built in code, as the dialog does; the two-argument form also
		// serves inflation from XML.
		this(context, null);
	}

	public ScanResultFragmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int risky = ResUtil.getColorId(context, "avl_risky_color");
		int black = ResUtil.getColorId(context, "avl_black_color");
		int system = ResUtil.getColorId(context, "avl_system_app_color");
		riskyColor = context.getResources().getColor(risky);
		blackColor = context.getResources().getColor(black);
		systemColor = context.getResources().getColor(system);
		this.context = context;
		// initViews must run before bindListeners, which dereferences the close, uninstall and
		// title views that initViews caches.
		initViews(context);
		bindListeners();
	}

	private void showDescription(AppInfo info) {
		String description=info.getDescription();
		
		
		if (description != null && !description.equals("") && !description.equals("none")) {

			// entries are separated by "&&&" and start with their kind prefix
			String entries[] = description.split("&&&");
			// Each section is first shown when its prefix appears anywhere in the text. The loop
			// below hides the section again if an entry is just the bare prefix, and otherwise
			// fills its text. For "pay:sends SMS&&&prv:", section 1 shows "sends SMS" and section
			// 2 ends hidden.
			if (description.contains("pay:")) {
				describeLayout1.setVisibility(View.VISIBLE);
			} else
				describeLayout1.setVisibility(View.GONE);
			if (description.contains("prv:")) {
				describeLayout2.setVisibility(View.VISIBLE);
			} else
				describeLayout2.setVisibility(View.GONE);
			if (description.contains("behavior:")) {
				describeLayout3.setVisibility(View.VISIBLE);
			} else
				describeLayout3.setVisibility(View.GONE);

			for (int i = 0; i < entries.length; i++) {
				if (entries[i].equals("pay:")) {
					describeLayout1.setVisibility(View.GONE);
				}
				if (entries[i].equals("prv:")) {
					describeLayout2.setVisibility(View.GONE);
				}
				if (entries[i].equals("behavior:")) {
					describeLayout3.setVisibility(View.GONE);
				}
				// The offsets 4 and 9 are the lengths of "pay:"/"prv:" and "behavior:", so only
				// the text after the prefix is trimmed and shown.
				if (entries[i].startsWith("pay:")) {
					describeText1.setText(entries[i].substring(4, entries[i].length())
							.trim());
				}
				if (entries[i].startsWith("prv:")) {
					describeText2.setText(entries[i].substring(4, entries[i].length())
							.trim());
				}
				if (entries[i].startsWith("behavior:")) {
					describeText3.setText(entries[i].substring(
							9,
							entries[i].length()).trim());
				}
			}
		}
	}

	public void bindListeners() {
		closeButton.setOnClickListener(new LayoutClickListener(this));
		uninstallButton.setOnClickListener(new UninstallClickListener(this));
		titleLayout.setOnClickListener(new TitleClickListener(this));
		

	}

	public void initViews(Context context) {
		// Inflating with this as the root attaches the item layout to this view and returns this
		// view itself. That is why the cast to LinearLayout holds and why every lookup below
		// searches the new children.
		LinearLayout view = (LinearLayout) LayoutInflater.from(context)
				.inflate(
						ResUtil.getLayoutId(context, "avl_scan_restlu_fragment_item"),
						this);
		resultIcon = view.findViewById(ResUtil.getViewId(context,"restlu_icon"));
		titleIcon = view.findViewById(ResUtil.getViewId(context,"t_icon"));
		nameText = view.findViewById(ResUtil.getViewId(context,"scan_content_name"));
		contentText = view.findViewById(ResUtil.getViewId(context,"scan_content"));
		timeText = view.findViewById(ResUtil.getViewId(context,"scan_content_time"));
		titleText = view.findViewById(ResUtil.getViewId(context,"t_text"));
		familyText = view.findViewById(ResUtil.getViewId(context,"scan_family"));
		resolveButton = view.findViewById(ResUtil.getViewId(context,"restlu_btn"));
		titleLayout = view.findViewById(ResUtil.getViewId(context,"layout_title"));
		contentLayout = view.findViewById(ResUtil.getViewId(context,"layout_c"));
		arrowRight = view.findViewById(ResUtil.getViewId(context,"layout_arrow_right"));
		divider = view.findViewById(ResUtil.getViewId(context,"layout_divider"));
		detailLayout = view.findViewById(ResUtil.getViewId(context,"virus_detail_layout"));

		describeLayout1 = view.findViewById(ResUtil.getViewId(context,"virus_describe_layout1"));
		describeLayout2 = view.findViewById(ResUtil.getViewId(context,"virus_describe_layout2"));
		describeLayout3 = view.findViewById(ResUtil.getViewId(context,"virus_describe_layout3"));
		virusNameText = view.findViewById(ResUtil.getViewId(context,"virus_name"));
		describeText1 = view.findViewById(ResUtil.getViewId(context,"virus_describe1"));
		describeText2 = view.findViewById(ResUtil.getViewId(context,"virus_describe2"));
		describeText3 = view.findViewById(ResUtil.getViewId(context,"virus_describe3"));
		suggestText = view.findViewById(ResUtil.getViewId(context,"suggest"));
		// The suggestion, its title and the separator start hidden; bindInfo shows the suggestion
		// again only for a risky entry whose legitimate type is 1.
		suggestText.setVisibility(View.GONE);
		legitimateText = view.findViewById(ResUtil.getViewId(context,"legitimate"));
		suggestTitleText = view.findViewById(ResUtil.getViewId(context,"suggest_t"));
		suggestTitleText.setVisibility(View.GONE);
		closeButton = view.findViewById(ResUtil.getViewId(context,"close"));
		uninstallButton = view.findViewById(ResUtil.getViewId(context,"uninstall"));
		moreButton = view.findViewById(ResUtil.getViewId(context,"t_more"));

		detailTitleLayout = view.findViewById(ResUtil.getViewId(context,"detail_t"));
		separator = view.findViewById(ResUtil.getViewId(context,"fen_ge_xian"));
		separator.setVisibility(View.GONE);
		filePathLayout = view.findViewById(ResUtil.getViewId(context,"file_path_layout"));
		filePathText = view.findViewById(ResUtil.getViewId(context,"file_path"));
		describeTitle = view.findViewById(ResUtil.getViewId(context,"miaoshu_title"));
		riskyTypeText = view.findViewById(ResUtil.getViewId(context,"risky_type"));
		fileStateText = view.findViewById(ResUtil.getViewId(context,"file_state"));
		fileStateLayout = view.findViewById(ResUtil.getViewId(context,"file_state_layout"));
	}
	
	/**
	 * Does nothing for a null info. The button label and the file-state row depend on whether the
	 * entry is an APK file.
	 */
	public void bindInfo(AppInfo info, String iconPath) {
		if (info != null) {
			if(info.isApkFile())
			uninstallButton.setText(ResUtil.getStringId(context,"avl_delete_file"));
			else
			uninstallButton.setText(ResUtil.getStringId(context,"avl_uninstall"));
			if (!info.isApkFile())
				fileStateLayout.setVisibility(View.GONE);
			else
				fileStateLayout.setVisibility(View.VISIBLE);
			appInfo = info;
			nameText.setText(info.getAppName());
			virusNameText.setText(info.getVirusName());
			resultIcon.setBackgroundDrawable(IconLoader.toDrawable(context,
					info.getIcon()));
			// Install state is checked live through the package manager rather than read from the
			// AppInfo.
			if (NameUtil.isInstalled(info.getPackageName(), context
					.getPackageManager())) {
				fileStateText.setText(ResUtil.getStringId(context,"avl_file_install"));
			} else {
				fileStateText.setText(ResUtil.getStringId(context,"avl_file_not_install"));
			}
			timeText.setVisibility(View.GONE);
			timeText.setText(NameUtil.formatTime(info.getInstallTime())
					+ " "
					+ context.getString(ResUtil.getStringId(context,"avl_install")));
			// The time line, resolve button and arrow stay hidden, although the button still
			// receives an uninstall label and icon.
			resolveButton.setVisibility(View.GONE);
			arrowRight.setVisibility(View.GONE);
			resolveButton.setText(context.getString(ResUtil.getStringId(context,"avl_uninstall")));
			resolveButton
					.setImageBg(ResUtil.getDrawableId(context,"avl_uninstall_icon"));
			// Risk level 1 gets black danger styling and the virus tip; every other level gets the
			// risky colour and the risky tip. In the level 1 branch the suggestion text is set but
			// stays hidden.
			if (info.getRiskLevel() == 1) {
				legitimateText.setVisibility(View.GONE);
				suggestText.setVisibility(View.GONE);
				virusNameText.setTextColor(blackColor);
				contentText.setTextColor(blackColor);
				familyText.setTextColor(blackColor);
				familyText.setBackgroundResource(ResUtil.getDrawableId(context,"avl_danger_bg"));
				if(info.isApkFile())
					suggestText.setText(ResUtil.getStringId(context,"avl_file_sugges"));
					else
				suggestText.setText(ResUtil.getStringId(context,"avl_or_suggestions"));
					riskyTypeText.setText(ResUtil.getStringId(context,"avl_virus_tip"));
				riskyTypeText.setTextColor(getResources().getColorStateList(
						ResUtil.getColorId(context,"avl_black_color")));
				riskyTypeText.setBackgroundResource(ResUtil.getDrawableId(context,"avl_danger_bg"));
			} else {
				

				virusNameText.setTextColor(riskyColor);
				suggestText.setVisibility(View.GONE);
				familyText.setBackgroundResource(ResUtil.getDrawableId(context,"avl_risky_bg"));
				familyText.setTextColor(riskyColor);
				contentText.setTextColor(riskyColor);
				// Only a legitimate type of 1 reveals the suggestion and legitimate texts, with
				// wording that differs for APK files.
				if (info.getLegitimateType() == 1) {
					suggestText.setVisibility(View.VISIBLE);
					legitimateText.setVisibility(View.VISIBLE);
					suggestTitleText.setVisibility(View.GONE);
					if(info.isApkFile())
					{
						suggestText.setText(ResUtil.getStringId(context,"avl_is_apk"));
					}
					else
					suggestText.setText(ResUtil.getStringId(context,"avl_suggestions"));
				}
				riskyTypeText.setText(ResUtil.getStringId(context,"avl_risky_tip"));
				riskyTypeText.setTextColor(getResources().getColorStateList(
						ResUtil.getColorId(context,"avl_risky_color")));
				riskyTypeText.setBackgroundResource(ResUtil.getDrawableId(context,"avl_risky_bg"));
			}
			// Hidden after its styling, so bindInfo never shows the family tag, even though its
			// text is still set below for non-APK, non-system entries.
			familyText.setVisibility(View.GONE);
			// App type 1 replaces the content colour chosen above with systemColor and shows a
			// system label instead of the risk name.
			if (info.getAppType() == 1) {
				contentText.setTextColor(systemColor);
				contentText.setText(ResUtil.getStringId(context,"avl_system"));
			} else {
				contentText.setText(NameUtil.getRiskName(info.getVirusName(), context));
				if (!info.isApkFile())
					familyText.setText(" "
							+ NameUtil.getFamilyName(info.getVirusName())
							+ context.getString(ResUtil.getStringId(context,"avl_family")) + " ");
			}
			// setDescription decides between parsing the description into its sections and hiding
			// the whole block.
			setDescription(info);
		}
	}

	public void setAppNameVisible(boolean visible) {
		if (visible) {
			nameText.setVisibility(View.VISIBLE);
		} else {
			nameText.setVisibility(View.GONE);
		}
	}

	public void setContentVisible(boolean visible) {
		if (visible) {
			contentLayout.setVisibility(View.VISIBLE);
		} else {
			contentLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Hiding clears the title and all three sections. Showing restores only the title and leaves
	 * each section as showDescription set it.
	 */
	public void setDescribeVisible(boolean visible) {
		if (!visible) {
			describeTitle.setVisibility(View.GONE);
			describeLayout1.setVisibility(View.GONE);
			describeLayout2.setVisibility(View.GONE);
			describeLayout3.setVisibility(View.GONE);
		} else {
			describeTitle.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Applies the same test as showDescription (non-null, not empty, not "none"), so an entry
	 * without a description hides the whole block.
	 */
	public void setDescription(AppInfo info) {
		String des = info.getDescription();
		if (des != null && !des.equals("") && !des.equals("none")) {
			showDescription(info);
			setDescribeVisible(true);
		} else {
			setDescribeVisible(false);
		}
	}

	public void setDividerVisible(boolean visible) {
		if (visible) {
			divider.setVisibility(View.GONE);
		} else {
			divider.setVisibility(View.GONE);
		}
	}

	/**
	 * Only hides the close button; passing true leaves its current visibility unchanged.
	 */
	public void setIgnoreBtnVisible(boolean visible) {
		if (!visible) {
			closeButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Stores the receiver for this card's actions; NewInstallShow passes itself here.
	 */
	public void setScanResultListener(ScanActionListener listener) {
		this.scanResultListener = listener;
	}

	public void setTitleColor(int titlebgId) {
	}

	public void setTitleIcon(int iconId) {
		titleIcon.setBackgroundResource(iconId);
	}

	public void setTitleText(String text) {
		titleText.setText(text);
	}

	/**
	 * The argument goes straight to setTextColor, so it is a colour value rather than a resource
	 * id.
	 */
	public void setTitleTextColor(int colorId) {
		titleText.setTextColor(colorId);
	}

	public void setTitleVisible(boolean visible) {
		if (visible) {
			titleLayout.setVisibility(View.GONE);
			detailLayout.setVisibility(View.GONE);
		} else {
			titleLayout.setVisibility(View.GONE);
			detailLayout.setVisibility(View.VISIBLE);
		}
	}

}
