/*
 * Prints the per-rate summary from racuni_pnp rows, with layout and totals inherited from
 * PorezReport. Instead of comparing receipts to one npu value, it matches oznaka_npu_string
 * against the set that getNpuClause() produces.
 */
package co.torrafen.fiskal.reports.fiskalreports;

import android.content.Context;
import android.database.Cursor;

import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Npu;

public class PnpReport extends PorezReport {

	public PnpReport(String title, Context context, DaoSession session, Npu npu, long start, long end) {
        super(title, context, session, npu, start, end);
    }
    
    @Override
    Cursor queryData() {
        // Rows are grouped and sorted by stopa. The filter picks either receipts with no matching
        // z row or a datum_vrijeme range, as in the sibling reports.
        String sqlUpit =
        "select sum(osnovica), stopa, sum(round(osnovica*stopa/100.0/100.0))" +
        "\r\nfrom \r\n(racuni join racuni_pnp on racuni._id = racuni_pnp.id_racuni)" +
        " left join z on (racuni.id_Z = z._id) where racuni.oznaka_npu_string in " +
        getNpuClause() + " and " +
        (noDateRange ? " z._id is null " : " racuni.datum_vrijeme between ? and ? ") +
        "group by 2 order by stopa";
        return session.getDatabase().rawQuery(sqlUpit, queryArgs);
    }
}
