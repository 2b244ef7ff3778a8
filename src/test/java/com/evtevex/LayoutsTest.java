/*
 * Inflates each layout listed in LAYOUTS under Robolectric and walks every id path given for it,
 * collecting each view that is missing or of the wrong class, so one failure lists every mismatch.
 * Separate checks pin the text of one button label and confirm that each number in NUMBERED has
 * the expected resource type and can be loaded. Layouts and ids are written either as names,
 * resolved in the app's package, or as literal hex numbers. The compact id:Class strings are built
 * from shared fragments with in().
 */
package com.evtevex;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Every layout the code sets, inflates or looks up by name holds the views the code looks up in
 * it, of the classes it casts them to; every resource the code names by number has that type.
 */
@Config(application = Application.class)
public class LayoutsTest extends TestSupport {
    /** The reader panels that ReaderMenu looks up in both players' content views. */
    private static final String PANELS = " 0x7f09005f:RelativeLayout 0x7f090060:RelativeLayout "
            + in("0x7f09005f", "0x7f09017f:View 0x7f090180:TextView 0x7f090181:RelativeLayout"
                + " 0x7f090183:RelativeLayout 0x7f090185:RelativeLayout") + " "
            + in("0x7f090060", "0x7f09016d:TextView 0x7f09016e:SeekBar");
    /** The chapter bar that the shelf holds twice. */
    private static final String PANEL = "store_chapter_view_spinner:Spinner store_chapter_order_layout:LinearLayout"
            + " chapterinfo_sort_icon:ImageView chapterinfo_sort_text:TextView download_all_button:Button";
    /** One settings row, included four times. */
    private static final String ROW = "iv1:ImageView tv2:TextView";

    /** The views, looked up inside parent. */
    private static String in(String parent, String views) {
        // Prefixes each entry with parent and a slash, so in("p", "a:View b:TextView") gives
        // "p/a:View p/b:TextView". The group ends at the colon after a run of non-spaces, so an
        // entry that already holds a slash gets the parent put in front of its whole path.
        return views.replaceAll("(\\S+:)", parent + "/$1");
    }

    /**
     * Layout (name, or the number the code uses) and the views looked up in it as id:Class; an id
     * is a name or a number, "a/b" looks b up inside a, "." is the root.
     */
    private static final String[][] LAYOUTS = {
        {"bookshelf", "title_bar:View title_bar_title:TextView title_bar_back:View chapter_container:ViewGroup"
            + " bookshelf_home_btn:Button buy:Button store_chapterinfo:ScrollView chapterlist2:View"
            + " store_chapterinfo/chapterlist:View " + in("chapterlist", PANEL) + " "
            + in("chapterlist2", PANEL) + " chapterinfo_layout_buttom:RelativeLayout"
            + " no_data_tip:View chapterinfo_layout_buttom_selectall:Button chapterinfo_download_all:Button"
            + " chapterinfo_layout_buttom_download2:Button chapterinfo_layout_buttom_text2:TextView"
            + " chapterinfo_book:RelativeLayout chapterinfo_book/flip_scrollview:com.evtevex.view.HorizontalDragView"
            + " flip_loading_image:ProgressBar drawable_one:View drawable_two:View drawable_three:View"
            + " chapterinfo_book_img:ImageView chapter_label:TextView button_cinfo_addtobookcase:Button"
            + " chapterinfo_category_text:TextView icon_category:ImageView chapterinfo_category_layout:RelativeLayout"
            + " chapterinfo_category_layout2:LinearLayout drawable_book_titile:ImageView bookshelf_body:View"},
        {"chapterinfogrid", ".:com.evtevex.view.CatalogueGridView"},
        {"showdetail", "detail_author:TextView detail_state:TextView detail_description:TextView detail_close:Button"},
        {"checkitem", "bookshelf_auto_subscribe_explain:TextView bookshelf_auto_subscribe_affrim:Button"
            + " bookshelf_auto_subscribe_cancel:Button"},
        {"contentspinneritem", ".:TextView"},
        {"popwindow_layout", ""},
        {"drawable", "book_cover_img:ImageView book_cover_info:com.evtevex.comic.ScrollTextView"
            + " book_cover_progress:ProgressBar book_cover_layout:LinearLayout book_cover_layout/book_cover_layout_img1:ImageView"
            + " book_cover_layout/book_cover_layout_img2:ImageView book_cover_layout/book_cover_layout_img3:ImageView"
            + " book_cover_layout/book_cover_layout_img4:ImageView book_cover_layout/book_cover_layout_img5:ImageView"},
        {"popup_menu", ".:LinearLayout gv_bookshelf_menu_parent:LinearLayout gv_bookshelf_menu:GridView"},
        {"popup_menu_item", ".:LinearLayout iv_page:ImageView tv_page:TextView"},
        {"book_shelf_dialog", "alert_file_title:TextView shelf_exit_tip_layout:LinearLayout"
            + " shelf_exit_chapter_layout:LinearLayout shelf_exit_continue_layout:LinearLayout"
            + " shelf_exit_reset_exit_layout:LinearLayout shelf_exit_reset_stay_layout:LinearLayout btn_exit_stay:Button"
            + " btn_exit_leave:Button slide_switcher_descn:TextView shelf_exit_content_slide_pointer:LinearLayout"
            + " slideFlipper:com.evtevex.view.MyViewFlipper relativelayout_left:RelativeLayout"
            + " relativelayout_right:RelativeLayout indicator1:ImageView indicator2:ImageView"},
        {"book_shelf_dialog_child", "linear1:RelativeLayout linear2:RelativeLayout linear3:RelativeLayout"
            + " relative1:RelativeLayout relative2:RelativeLayout relative3:RelativeLayout"
            + " shelf_exit_item1_image:ImageView shelf_exit_item2_image:ImageView shelf_exit_item3_image:ImageView"
            + " shelf_exit_item1_text:TextView shelf_exit_item2_text:TextView shelf_exit_item3_text:TextView"
            + " shelf_exit_item1_progress:View shelf_exit_item2_progress:View shelf_exit_item3_progress:View"},
        {"dialog_loading", ""}, {"dialog_confirm", ""}, {"custom_dialog", ""}, {"dialog_quickload", ""},
        {"dialog_captcha_confirm", "input_pin:EditText dialog_title:TextView button_ok:Button button_cancel:Button"},
        {"0x7f030009", "0x7f09003a:RadioButton 0x7f09003f:RadioButton 0x7f090044:RadioButton 0x7f090039:TextView"
            + " 0x7f09003e:TextView 0x7f090043:TextView 0x7f09003b:TextView 0x7f090040:TextView 0x7f090045:TextView"
            + " 0x7f090046:TextView 0x7f09003c:View 0x7f090041:View 0x7f090047:View 0x7f09004d:Button"
            + " 0x7f09004c:Button 0x7f090049:TextView"},
        {"0x7f03000f", "textview_catalogue_title:TextView progressbar_chapter_status:ProgressBar"
            + " progressbar_chapter_status2:ProgressBar imageview_checked:ImageView progressbar_loading:ProgressBar"
            + " imageview_new:ImageView imageview_status:ImageView imgCatalogueCheckbox:ImageView"
            + " textview_size:TextView textview_percent:TextView relativelayout_catalogue:RelativeLayout"},
        {"0x7f030031", "textView1:TextView button2:Button button1:Button button3:Button"},
        {"dlstatus_main", "TextView2:TextView button3:View dl_bookshelf_edit:Button dl_tv_emptyview:TextView"
            + " dl_bookshelf_grid:GridView dl_bookshelf_sort_layout:LinearLayout dl_bookshelf_sort:TextView"
            + " dl_bookshelf_sort_icon:ImageView dl_count_downloaded:TextView dl_count_to_be_downloaded:TextView"
            + " dl_bookshelf_edit_layout:RelativeLayout dl_select_mode:Button dl_select_all_episodes:Button"
            + " dl_selected_info_text:TextView dl_bookshelf_delete:Button"},
        {"0x7f030028", "0x7f090101:TextView 0x7f090106:Button 0x7f090104:TextView 0x7f090103:TextView"
            + " 0x7f090105:Button 0x7f0900ff:ProgressBar 0x7f090100:ProgressBar 0x7f090102:ProgressBar"
            + " 0x7f090108:ImageView"},
        {"help", "TextView2:TextView button3:View setting_auto_login:ToggleButton helpitem2:RelativeLayout"
            + " helpitem:RelativeLayout aboutitem:RelativeLayout updateitem:RelativeLayout " + in("helpitem2", ROW)
            + " " + in("helpitem", ROW) + " " + in("aboutitem", ROW) + " " + in("updateitem", ROW)},
        {"my_order", "TextView2:TextView button3:View list_view_order:ListView"},
        {"activity_about", "title_textview:TextView back_imageview:View about_scroll:ScrollView"
            + " about_scroll/about_version:TextView help_scroll:ScrollView feedback_layout:ViewGroup"
            + " feedback_input:EditText feedback_submit_button:Button"},
        {"progress", "WebView3:WebView"},
        {"main", "main:RelativeLayout"},
        {"0x7f030045", "0x7f0901a0:TextView 0x7f09019f:View 0x7f09018b:Button 0x7f09018c:Button"},
        {"0x7f03004e", "0x7f0901a0:TextView 0x7f09019f:View 0x7f0901aa:RelativeLayout 0x7f0901aa/0x7f0901a8:ImageView"
            + " 0x7f0901aa/0x7f0901a9:TextView 0x7f0901ab:RelativeLayout 0x7f0901ac:Button"},
        {"0x7f03004c", "0x7f0901a4:TextView 0x7f0901a6:Button 0x7f0901a5:Button"},
        {"0x7f03001d", ""},
        {"0x7f030005", "0x7f0901a0:TextView 0x7f09019f:View 0x7f090021:View 0x7f090022:TextView"
            + " 0x7f090024:ScrollView 0x7f090025:LinearLayout"},
        {"0x7f030004", "0x7f09001d:TextView 0x7f09001e:TextView"},
        {"0x7f030015", "0x7f0900a8:Button 0x7f0900a7:Button"},
        {"0x7f030007", "0x7f09002a:ImageView 0x7f09002b:TextView 0x7f09002c:TextView 0x7f09002d:TextView"},
        {"page_view", "progressBar:ProgressBar bufferBar:ProgressBar page_indicator:TextView container:RelativeLayout"
            + PANELS},
        {"comiclive_player", "progress:ProgressBar download_progress:ProgressBar"
            + " player:com.evtevex.view.ComicLivePlayerView" + PANELS},
        {"player_chapter_info", "cs_title:TextView rl_title:TextView rcs_next:TextView rcs_pre:TextView"
            + " saveButton:Button saveReset:Button"},
        {"0x7f030018", "0x7f0900ae:TextView 0x7f0900af:TextView 0x7f0900b0:TextView 0x7f0900b1:TextView"
            + " 0x7f0900b3:Button 0x7f0900b4:Button"},
        {"init", "progressText:TextView"},
        {"0x7f03002c", "0x7f09011a:ListView"},
        {"0x7f03002d", "0x7f09011c:TextView 0x7f09011b:ImageView"},
        {"0x7f030042", "0x7f090175:RelativeLayout 0x7f090176:ImageView 0x7f090177:RelativeLayout"
            + " 0x7f090178:ImageView 0x7f090179:RelativeLayout 0x7f09017a:ImageView 0x7f09017b:RelativeLayout"
            + " 0x7f09017c:ImageView"},
        {"bookmarklistmainlayout", "linearLayout1:View linearLayout1/titlebarname:TextView listView:ListView"
            + " Schedule_info_empty:TextView"},
        {"bookmarkitem", "chapter:TextView page:TextView"},
        {"alert_dialog_layout", "ok_btn:Button cancel_btn:Button"},
        {"subscribe_cp_item_layout", "subscribe_item_expand:RelativeLayout cp_name:TextView cp_rent_lable:TextView"
            + " subscribe_item_description:TextView btn_subscribe:Button"},
        {"dialog_layout", "totalPrice:TextView dialog_ok_btn:Button dialog_cancel_btn:Button"},
        {"dialog_update_detail", "dialog_update_detail_message:TextView dialog_update_detail_button_download:Button"
            + " dialog_update_detail_button_next_time:Button dialog_update_detail_button_ingor_version:Button"},
        {"dialog_update_progress", "dialog_update_progress_bar:ProgressBar dialog_update_progress_number:TextView"},
        {"dialog_update_retry", "dialog_update_retry_button:Button"},
        {"dm_base", "content:FrameLayout titlebar_title:TextView titlebar_btn_left:View"},
        {"dm_webview", "titlebar_btn_left:View titlebar_title:TextView progress_loading:ProgressBar webview:WebView"},
        {"activity_login", "title_txt:TextView title_back_btn:View btn_login:Button edt_phone_num:EditText"
            + " edt_password:EditText txt_get_psd:TextView tv_login_err:TextView btn_register:View btn_login_sms:View"},
        {"activity_cmdm_loginlib_register", "title_name:TextView title_back:View edt_register_username:EditText"
            + " edt_register_password:EditText edt_register_confirm_password:EditText edt_register_captcha:EditText"
            + " btn_get_captcha:Button btn_register:Button ckb_agreement:CheckBox txt_register_verify_tips:TextView"
            + " txt_err_msg:TextView btn_register_sms:View img_agreement:View"},
        {"activity_getback_pwd", "title:TextView btn_back:View login_edt_account:EditText login_edt_pwd:EditText"
            + " login_edt_pwd_confirm:EditText login_edt_verify:EditText login_btn_get_verify:Button"
            + " login_btn_confirm:Button login_txt_verify_tips:TextView login_txt_err:TextView"},
        {"dm_changepassword", "tv_mobileNum:TextView ed_oldPassword:EditText ed_password:EditText"
            + " ed_confirmPassword:EditText btn_sure:Button err_tip:TextView"},
        {"activity_main", "key_text_view:TextView"},
    };

    /** Resources the code names by number, other than layouts and ids. */
    private static final int[] NUMBERED = {
        0x7f02000f, 0x7f020010, 0x7f020013, 0x7f020016, 0x7f020026, 0x7f020031, 0x7f020033, 0x7f020056,
        0x7f0200b5, 0x7f0200b6, 0x7f0200b7, 0x7f0200b8, 0x7f0200b9, 0x7f0200e5, 0x7f0200e6, 0x7f02010d,
        0x7f02011f, 0x7f020129, 0x7f02012a, 0x7f020144, 0x7f02014f, 0x7f020167,
        0x7f06004f, 0x7f060050, 0x7f060051,
        0x7f07001c, 0x7f07001e, 0x7f07003b, 0x7f07003d, 0x7f070044, 0x7f070045, 0x7f070046, 0x7f070047,
        0x7f070048, 0x7f070049, 0x7f07004a, 0x7f070053, 0x7f07005a, 0x7f07005b, 0x7f07005c, 0x7f07005d,
        0x7f07005e, 0x7f07005f, 0x7f070060, 0x7f070061, 0x7f070067, 0x7f070068, 0x7f07009d, 0x7f07009e,
        0x7f07009f, 0x7f0700a0, 0x7f0700a1, 0x7f0700a2, 0x7f0700a3,
        0x7f080016, 0x7f080017,
    };

    /**
     * Views are inflated through a themed wrapper around the Robolectric application, because
     * views that read theme attributes need a theme to be built.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            android.R.style.Theme_Light_NoTitleBar);
    /**
     * Shared by id() for name lookups and by the numbered-resource check.
     */
    private final Resources res = context.getResources();

    /**
     * Tokens starting with 0x are parsed as literal numbers by Integer.decode, as in "0x7f09005f".
     * Any other token is resolved by name within type, which gives 0 when no such resource exists,
     * so the later inflate throws or the lookup finds nothing.
     */
    private int id(String token, String type) {
        // Names are found the way BaseActivity finds dm_base: by name in the app's package.
        return token.startsWith("0x") ? Integer.decode(token)
                : res.getIdentifier(token, type, context.getPackageName());
    }

    /**
     * A name with a dot is taken as fully qualified. A bare name is tried in android.widget,
     * android.view and android.webkit in that order, so View resolves to android.view.View and
     * WebView to android.webkit.WebView.
     */
    private static Class<?> viewClass(String name) throws ClassNotFoundException {
        if (name.contains(".")) {
            return Class.forName(name);
        }
        for (String pkg : new String[] {"android.widget.", "android.view.", "android.webkit."}) {
            try {
                return Class.forName(pkg + name);
            } catch (ClassNotFoundException e) {
                // next package
            }
        }
        // Reached only when no package holds the bare name; the exception fails the test instead
        // of being counted as a fault.
        throw new ClassNotFoundException(name);
    }

    @Test
    public void everyLayoutHoldsTheViewsItsCodeLooksUp() throws Exception {
        // Faults are collected rather than asserted one by one, so a single run reports every
        // layout mismatch.
        List<String> faults = new ArrayList<>();
        // An unknown layout name or number makes inflate throw, which ends the test before the
        // collected faults are reported.
        for (String[] row : LAYOUTS) {
            // Inflated with no parent; findViewById still searches the whole tree below this root.
            View root = LayoutInflater.from(context).inflate(id(row[0], "layout"), null);
            // Entries are split on single spaces, and the shared fragments are joined with single
            // spaces, so each id:Class entry is one token.
            for (String want : row[1].split(" ")) {
                // A layout with nothing to look up has an empty string, which split returns as one
                // empty token.
                if (want.isEmpty()) {
                    continue;
                }
                // The path is left of the colon and the class name right of it; class names hold
                // no colon.
                String[] pathAndClass = want.split(":");
                View view = root;
                // Each step searches inside the view found by the previous one, so
                // "store_chapterinfo/chapterlist" finds chapterlist only within store_chapterinfo.
                for (String step : pathAndClass[0].split("/")) {
                    // A "." step keeps the current view, which is how the root's own class is
                    // checked; once a step finds nothing, view stays null for the rest of the
                    // path.
                    view = step.equals(".") || view == null ? view : view.findViewById(id(step, "id"));
                }
                // isInstance accepts subclasses, so a Button passes where TextView or View is
                // asked for.
                if (view == null || !viewClass(pathAndClass[1]).isInstance(view)) {
                    // Each line names the layout token and the entry as written, followed by
                    // either "missing" or the class actually inflated.
                    faults.add(row[0] + ": " + want + " is " + (view == null ? "missing" : view.getClass().getName()));
                }
            }
        }
        // Comparing with the empty string puts the whole fault list into the failure message.
        assertEquals("", String.join("\n", faults));
    }

    @Test
    public void downloadManagerEditLabelIsTheTextItsCodeCompares() {
        // Uses the generated R constants directly instead of the string tables.
        View root = LayoutInflater.from(context).inflate(R.layout.dlstatus_main, null);
        // The expected label has a space between its two characters, so the layout text must match
        // exactly, space included.
        assertEquals("编 辑", ((TextView) root.findViewById(R.id.dl_bookshelf_edit)).getText());
    }

    @Test
    public void numberedResourcesHaveTheirTypeAndLoad() {
        // Indexed by the type byte of a resource number; only slots 2, 3, 6, 7 and 8 are named,
        // which covers every number in NUMBERED.
        String[] types = {null, null, "drawable", "layout", null, null, "dimen", "string", "style"};
        for (int number : NUMBERED) {
            // The type byte is bits 16 to 23: 0x7f07001c >> 16 is 0x7f07, and & 0xff leaves 7,
            // giving "string".
            String type = types[(number >> 16) & 0xff];
            // The hex number is the assertion message, so a failure names the resource whose type
            // differs.
            assertEquals(Integer.toHexString(number), type, res.getResourceTypeName(number));
            // This one drawable number is loaded as a color state list rather than a drawable.
            if (number == 0x7f02014f) {
                res.getColorStateList(number, null);
            } else if (type.equals("drawable")) {
                res.getDrawable(number, null);
            } else if (type.equals("string")) {
                res.getString(number);
            } else if (type.equals("dimen")) {
                res.getDimension(number);
            }
        }
    }
}
