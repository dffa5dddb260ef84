/*
 * Turns lists of named query fields into fund, TA company and fund brief objects. Each method
 * starts from a fresh object, skips fields with a null name and ignores names it does not know. A
 * null list yields an object with no fields set. If a name repeats, the later value wins.
 */
package cn.com.ralvilix.trade.fund2;

import cn.com.ralvilix.fund.order.FundBrief;
import cn.com.ralvilix.fund.order.FundCompany;
import cn.com.ralvilix.fund.order.FundOrderRecord;
import cn.com.ralvilix.f.l.request.QueryField;

import java.util.ArrayList;

public final class OpenFundFieldMapper {
    public static FundOrderRecord toFundInfo(ArrayList<QueryField> list) {
        FundOrderRecord info = new FundOrderRecord();
        if (list != null) {
            for (QueryField field : list) {
                if (field.fieldName != null) {
                    // Names are matched against FundListField keys, which are the same keys the
                    // subscribe list adapter displays.
                    if (field.fieldName.equals(FundListField.FUNDCODE.key)) {
                        info.code = field.fieldValue;
                    } else if (field.fieldName.equals(FundListField.FUNDNAME.key)) {
                        info.name = field.fieldValue;
                    } else if (field.fieldName.equals(FundListField.RISKTYPE.key)) {
                        info.fundType = field.fieldValue;
                    } else if (field.fieldName.equals(FundListField.TACODE.key)) {
                        info.taCode = field.fieldValue;
                    } else if (field.fieldName.equals(FundListField.TANAME.key)) {
                        info.taName = field.fieldValue;
                    }
                }
            }
        }
        return info;
    }

    public static FundCompany toTaInfo(ArrayList<QueryField> list) {
        FundCompany info = new FundCompany();
        if (list != null) {
            for (QueryField field : list) {
                if (field.fieldName != null) {
                    // TA rows are matched against TaField values rather than keys.
                    if (field.fieldName.equals(TaField.TACODE.value)) {
                        info.taCode = field.fieldValue;
                    } else if (field.fieldName.equals(TaField.TANAME.value)) {
                        info.taName = field.fieldValue;
                    }
                }
            }
        }
        return info;
    }

    public static FundBrief toFundBrief(ArrayList<QueryField> list) {
        FundBrief info = new FundBrief();
        if (list != null) {
            for (QueryField field : list) {
                if (field.fieldName != null) {
                    // Brief rows are matched against PositionField keys, so only code and name are
                    // filled.
                    if (field.fieldName.equals(PositionField.FUNDCODE.key)) {
                        info.code = field.fieldValue;
                    } else if (field.fieldName.equals(PositionField.FUNDNAME.key)) {
                        info.name = field.fieldValue;
                    }
                }
            }
        }
        return info;
    }
}
