/*
 * Exposes view ids from com.brireno.modulecommand.R as public static int constants, each under the
 * exact name of the id it copies. The class holds nothing but these copies and has no behaviour.
 */
package app;

import com.brireno.modulecommand.R;

/**
 * Views of the dashboard widgets.
 */
public final class ViewIds {
    public static final int chart_title = R.id.chart_title;
    public static final int content_end = R.id.content_end;
    public static final int content_start = R.id.content_start;
    public static final int cost_combinedChart = R.id.cost_combinedChart;
    public static final int describe = R.id.describe;
    public static final int description = R.id.description;
    /**
     * description, description_1 and description_text1 are distinct ids because each name gets its
     * own entry in R.id, so findViewById with one of them does not find a view declared under
     * another.
     */
    public static final int description_1 = R.id.description_1;
    public static final int description_2 = R.id.description_2;
    public static final int description_text1 = R.id.description_text1;
    public static final int description_text2 = R.id.description_text2;
    public static final int first_color = R.id.first_color;
    public static final int first_number = R.id.first_number;
    public static final int first_text = R.id.first_text;
    public static final int first_unit = R.id.first_unit;
    public static final int heapup_chart = R.id.heapup_chart;
    public static final int image_end = R.id.image_end;
    public static final int image_start = R.id.image_start;
    public static final int layout_end = R.id.layout_end;
    public static final int layout_start = R.id.layout_start;
    /**
     * The same R.id.more is also copied by app.command.base.ViewIds and
     * app.command.module.ViewIds, so all three constants hold one value.
     */
    public static final int more = R.id.more;
    public static final int number = R.id.number;
    public static final int progress_tv = R.id.progress_tv;
    public static final int recycleview = R.id.recycleview;
    public static final int second_color = R.id.second_color;
    public static final int second_number = R.id.second_number;
    public static final int second_text = R.id.second_text;
    public static final int second_unit = R.id.second_unit;
    public static final int section_progress = R.id.section_progress;
    public static final int sell_rate_per_cent = R.id.sell_rate_per_cent;
    public static final int title = R.id.title;
    public static final int title_end = R.id.title_end;
    public static final int title_img = R.id.title_img;
    public static final int title_start = R.id.title_start;
    public static final int unit = R.id.unit;
    public static final int view1 = R.id.view1;
    public static final int view2 = R.id.view2;

    // old tracker list and rank (app.projectdetail.channel)
    public static final int cityRv = R.id.cityRv;
    public static final int headerTv = R.id.headerTv;
    /**
     * nameTv here is the R.id.nameTv of com.brireno.modulecommand, the same value as
     * com.brireno.modulecommand.ViewIds.nameTv and not the tracker module's nameTv.
     */
    public static final int nameTv = R.id.nameTv;
    public static final int numIv = R.id.numIv;
    public static final int numTv = R.id.numTv;
    public static final int projectRv = R.id.projectRv;
    public static final int rankContainer = R.id.rankContainer;
    public static final int rankItemsLayout = R.id.rankItemsLayout;
    public static final int valueTv = R.id.valueTv;

    /**
     * The private constructor keeps the class from being instantiated; it has only static members.
     */
    private ViewIds() {
    }
}
