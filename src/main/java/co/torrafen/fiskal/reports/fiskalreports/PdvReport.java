/*
 * Prints the per-rate base and tax summary from racuni_pdv rows for one npu. It inherits the
 * header, footer and line filling from PorezReport and replaces only the query.
 */
package co.torrafen.fiskal.reports.fiskalreports;

import android.content.Context;
import android.database.Cursor;

import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.Npu;

public class PdvReport extends PorezReport {
    
    public PdvReport(String reportTitle, Context context, DaoSession mSession, Npu npu, long dateStart, long dateEnd) {
        super(reportTitle, context, mSession, npu, dateStart, dateEnd);
    }
    
	/**
	 * The rows match the parent query's, but come from racuni_pdv and are ordered by stopa, so
	 * rates print in ascending order.
	 */
	@Override
	Cursor queryData() {
		return session.getDatabase().rawQuery("select sum(osnovica), stopa, sum(round(osnovica*stopa/100.0/100.0))" +
				"\r\nfrom \r\n(racuni join racuni_pdv on racuni._id = racuni_pdv.id_racuni)left join z on (racuni.id_Z = z._id) where racuni.oznaka_npu_string =  '" + npu.getOznakaNpu() + "' and " +
				(noDateRange ? " z._id is null " : " racuni.datum_vrijeme between ? and ? ") +
				"group by 2 order by stopa", queryArgs);
	}
    

}
