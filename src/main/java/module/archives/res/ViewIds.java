/*
 * Copies the borrowing form's view ids from the business module's generated R class into static
 * fields, so code in this package can name them without importing R. Each field has the same name
 * as the R.id entry it reads, so renaming an id in a layout breaks the build here until the field
 * is renamed to match.
 */
package module.archives.res;

import com.brireno.modulebusiness.R;

/**
 * Views of the borrowing form.
 */
public final class ViewIds {
    public static final int deleteIv = R.id.deleteIv;
    public static final int netCb = R.id.netCb;
    public static final int insideCb = R.id.insideCb;
    public static final int outsideCb = R.id.outsideCb;
    public static final int copyCb = R.id.copyCb;
    public static final int borrowDayTv = R.id.borrowDayTv;
    public static final int borrowNumTv = R.id.borrowNumTv;
    public static final int reasonEv = R.id.reasonEv;
    public static final int textCountTv = R.id.textCountTv;
    public static final int netRL = R.id.netRL;
    public static final int lineNet = R.id.lineNet;
    public static final int entityLl = R.id.entityLl;
    public static final int lineEntity = R.id.lineEntity;
    public static final int numberLl = R.id.numberLl;
    public static final int lineNumber = R.id.lineNumber;
    public static final int allNameTv = R.id.allNameTv;
    public static final int nameTv = R.id.nameTv;
    /**
     * typeTv and deleteIv read the same R.id entries as the fields of the same name in the other
     * ViewIds classes that import this R class, so they hold the same values.
     */
    public static final int typeTv = R.id.typeTv;

    /**
     * The private constructor means the class is never instantiated; it only holds these
     * constants.
     */
    private ViewIds() {
    }
}
