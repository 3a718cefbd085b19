/*
 * Drives the company screens under Robolectric against the test server that AppRun provides. The
 * first test creates a company from the Me tab and again from the colleagues page, and it checks
 * each validation toast before a save succeeds. The second test pages, filters and picks from the
 * company list. Each test installs, signs in and then walks the screens in order with AppRun.next,
 * calling AppRun.settle between steps. Results travel back up the screen stack through
 * MsgsScreens.returnResult, innermost screen first. The helpers meTab, logo, count, type and toast
 * hold the shared steps.
 */
package com.seldator.space.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.seldator.space.AppRun;
import com.seldator.space.R;
import com.seldator.space.bean.BCompany;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Accounts;

@RunWith(RobolectricTestRunner.class)
public class CompanyTest {
	/** A company made with a logo, a name and a description is the user's company. */
	@Test
	public void createdCompanyBecomesUsersCompany() throws Exception {
		AppRun.install();
		Accounts.Account a = MsgsScreens.account(AppRun.signIn("13770000061", "Ann", 101));
		Activity main = meTab();
		main.findViewById(R.id.llCompany).performClick();
		Activity list = AppRun.next(main);
		AppRun.settle(1000);
		list.findViewById(R.id.llCreate).performClick();
		Activity create = AppRun.next(list);

		// Saving with nothing filled must fail on the missing logo. The checks that follow show
		// the order the screen validates in: logo, then name, then description.
		create.findViewById(R.id.btnSave).performClick();
		assertEquals(create.getString(R.string.err_uploadicon_first), toast());
		logo(create);
		// A one-character name is rejected even when the logo is already in place.
		type(create, R.id.etName, "云");
		create.findViewById(R.id.btnSave).performClick();
		assertEquals(create.getString(R.string.err_input_validcompanyname), toast());
		type(create, R.id.etName, "云杉数据科技");
		// A one-character description is rejected in the same way once the name passes.
		type(create, R.id.etDescribe, "大");
		create.findViewById(R.id.btnSave).performClick();
		assertEquals(create.getString(R.string.err_input_company_detail), toast());
		type(create, R.id.etDescribe, "数据分析服务");
		// The counter shows typed length over the limit: the six characters of this description
		// against 30.
		assertEquals("6/30", AccountSteps.text(create, R.id.tvWords));
		create.findViewById(R.id.btnSave).performClick();
		AppRun.settle(1000);

		// Results are handed back innermost first, create to list and then list to main, so the Me
		// tab ends up showing the saved company.
		MsgsScreens.returnResult(list, create);
		MsgsScreens.returnResult(main, list);
		AppRun.settle(1000);
		assertEquals("云杉数据科技", a.company);
		assertEquals("云杉数据科技", AccountSteps.text(main, R.id.tvCrop));
		// The icon recorded for the company found by keyword must be a file the test server
		// stores, which proves the logo was uploaded before the save.
		assertTrue(AppRun.server().uploads.isStored(AppRun.call("getCompanyList", "accessToken", a.token, "keyword",
				"云杉").getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("icon")));

		main.findViewById(R.id.llMembers).performClick(); // the colleagues page creates one too
		Activity members = AppRun.next(main);
		AppRun.settle(1000);
		members.findViewById(R.id.llCreate).performClick();
		create = AppRun.next(members);
		logo(create);
		type(create, R.id.etName, "云杉数据二部");
		type(create, R.id.etDescribe, "数据分析服务");
		create.findViewById(R.id.btnSave).performClick();
		AppRun.settle(1000);
		MsgsScreens.returnResult(members, create);
		MsgsScreens.returnResult(main, members);
		AppRun.settle(1000);
		// The second company replaces the first as the account's company.
		assertEquals("云杉数据二部", a.company);
	}

	/** The list comes 20 a page; a keyword narrows it (paged too), finds nothing or, cleared, gives all again. */
	@Test
	public void searchAndPaging() throws Exception {
		AppRun.install();
		Accounts.Account a = MsgsScreens.account(AppRun.signIn("13770000062", "Ann", 101));
		// Any stored icon will do, and all 23 companies share it.
		String icon = AppRun.server().uploads.icons().get(0);
		// Twenty-three matches with pages of 20 give one full page and then a second page of 3.
		for (int i = 1; i <= 23; i++) {
			AppRun.call("createCompany", "accessToken", a.token, "name", "分页测试公司" + i, "description", "第" + i + "家",
					"icon", icon);
		}
		Activity main = meTab();
		main.findViewById(R.id.llCompany).performClick();
		Activity companies = AppRun.next(main);
		AppRun.settle(1000);
		PullToRefreshListView list = (PullToRefreshListView) companies.findViewById(R.id.listview);
		// The count covers data rows only, so 20 here means exactly one page.
		assertEquals(20, count(list));

		EditText keyword = (EditText) companies.findViewById(R.id.etCompany);
		shadowOf(companies).setCurrentFocus(keyword); // typing in it
		keyword.setText("分页测试");
		keyword.onEditorAction(3); // search
		AppRun.settle(1000);
		assertEquals(20, count(list));
		ListView rows = list.getRefreshableView();
		// Selecting the last of the 20 rows puts the list at its end, so the pull-up loads the
		// next page: 20 + 3 = 23.
		rows.setSelection(19);
		AppRun.settle(200);
		MsgsScreens.pullUp(list); // at the end
		AppRun.settle(1000);
		assertEquals(23, count(list));

		keyword.setText("没有这家公司");
		keyword.onEditorAction(3);
		AppRun.settle(1000);
		// A keyword with no match leaves zero rows and shows the empty-state view.
		assertEquals(0, count(list));
		assertEquals(View.VISIBLE, companies.findViewById(R.id.llNoData).getVisibility());

		// Clearing the text reloads the full list without an editor action.
		keyword.setText("");
		AppRun.settle(1000);
		assertEquals(20, count(list));
		// This company is not one of the 23 made above; it already exists on the test server.
		ProfileSteps.tapRow(rows, "星辰科技有限公司");
		// Tapping a row hands the chosen BCompany back under the "company" extra.
		assertEquals("星辰科技有限公司", ((BCompany) shadowOf(companies).getResultIntent()
				.getSerializableExtra("company")).getName());
	}

	/**
	 * Launches the app, passes the first screen with AppRun.next and opens the tab at index 3, the
	 * one holding llCompany and llMembers.
	 */
	private static Activity meTab() throws Exception {
		Activity main = AppRun.next(AppRun.launch());
		((ViewGroup) main.findViewById(R.id.main_tab_widget)).getChildAt(3).performClick();
		AppRun.settle(1000);
		return main;
	}

	/** A logo picked from the gallery, cropped and uploaded. */
	private static void logo(Activity create) throws Exception {
		// The dialog's second entry (index 1) starts the gallery picker, whose intent is answered
		// with a solid-colour JPEG from the cache directory.
		create.findViewById(R.id.ivAdd).performClick();
		MsgsScreens.choose(MsgsScreens.dialog(), 1);
		Intent pick = shadowOf(create).getNextStartedActivity();
		File photo = MsgsScreens.jpeg(new File(create.getCacheDir(), "gallery/logo.jpg"), 0xffcc6633);
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Dialog progress = ShadowDialog.getLatestDialog();
		// until reports whether the condition came true, so a stuck upload fails here instead of
		// letting the test move on.
		assertTrue(MsgsScreens.until(() -> !progress.isShowing()));
	}

	/**
	 * The adapter count includes header and footer views, so both are subtracted to leave only
	 * data rows.
	 */
	private static int count(PullToRefreshListView list) {
		return list.getRefreshableView().getAdapter().getCount() - list.getRefreshableView().getHeaderViewsCount()
				- list.getRefreshableView().getFooterViewsCount();
	}

	private static void type(Activity a, int id, String text) {
		AccountSteps.type(a, id, text);
	}

	private static String toast() throws InterruptedException {
		// The short settle lets a toast raised by the preceding click appear before it is read.
		AppRun.settle(100);
		return ShadowToast.getTextOfLatestToast();
	}
}
