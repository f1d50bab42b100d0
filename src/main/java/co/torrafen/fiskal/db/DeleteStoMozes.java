/*
 * Purges rows from the master-data tables (articles, groups, tax groups, operators, payment
 * methods, partners) that no receipt, receipt item, order or article still references. Each table
 * gets one SQL delete run on the session's database. The deleteAll flag set to false limits the
 * purge to rows whose DELETED flag is set, and set to true it removes every unreferenced row. Each
 * delete is followed by clearing the DAO session.
 */
package co.torrafen.fiskal.db;

import co.torrafen.fiskal.dao.DaoSession;

/**
 * Brisanje nekoristenih zapisa
 *
 */
public class DeleteStoMozes {

	private final DaoSession daoSession;

	public DeleteStoMozes(DaoSession daoSession) {
		this.daoSession = daoSession;
	}

	/**
	 * Articles go first because groups and tax groups count as used while any article points at
	 * them, so removing unreferenced articles beforehand lets their groups qualify in the same
	 * pass.
	 */
	public void deleteUnused() {
		deleteArtikli(false);
		deleteGrupe(false);
		deletePorezneGrupe(false);
		deleteOperateri(false);
		deleteNaciniPlacanja(false);
	}

	public void deleteArtikli(boolean deleteAll) {
		// Left joins keep every article and leave the joined _id null where no receipt item or
		// order matches. The ternary either closes the subquery or appends the DELETED test, so
		// false yields "... is null and ARTIKLI.DELETED)".
		daoSession.getDatabase().execSQL(
				"delete from artikli where _id in \n" +
				"(select ARTIKLI._id from (ARTIKLI left join RACUNI_STAVKE on ARTIKLI._id=RACUNI_STAVKE.ID_ARTIKLI) \n" +
				"left join NARUDZBE on ARTIKLI._id=NARUDZBE.ID_ARTIKLI\n"+
				"where RACUNI_STAVKE._id is null and NARUDZBE._id is null " + (deleteAll ? ")" : "and ARTIKLI.DELETED)"));
		 // The rows are removed with raw SQL outside greenDAO, so the session's cached entities
		 // are cleared to stop removed rows from being handed out again.
		 daoSession.clear();
	}

	public void deleteGrupe(boolean deleteAll) {
		// A group survives while any article refers to it, whether or not that article is flagged
		// DELETED.
		daoSession.getDatabase().execSQL(
				"delete from GRUPE where _id in (select GRUPE._id from GRUPE left join ARTIKLI on GRUPE._id=ARTIKLI.ID_GRUPE\n" +
				"where ARTIKLI._id is null " + (deleteAll ? ")" : "and GRUPE.DELETED)"));
		daoSession.clear();
	}

	public void deleteNaciniPlacanja(boolean deleteAll) {
		// A payment method survives while any receipt refers to it.
		daoSession.getDatabase().execSQL(
				"delete from NACINI_PLACANJA where _id in " +
				"(select NACINI_PLACANJA._id from NACINI_PLACANJA left join RACUNI on NACINI_PLACANJA._id=RACUNI.ID_NACINI_PLACANJA\n" +
				"where RACUNI._id is null " + (deleteAll ? ")" : "and NACINI_PLACANJA.DELETED)"));
		daoSession.clear();
	}

	public void deleteOperateri(boolean deleteAll) {
		daoSession.getDatabase().execSQL(
				"delete from OPERATERI where _id in \n" +
				"(select OPERATERI._id from \n" +
				"(OPERATERI left join RACUNI on OPERATERI._id=RACUNI.ID_OPERATERI)\n" +
				"left join NARUDZBE on OPERATERI._id=NARUDZBE.ID_OPERATERI\n" +
				"where RACUNI._id is null and NARUDZBE._id is null " + (deleteAll ? ")" : "and OPERATERI.DELETED)"));
		daoSession.clear();
	}

	public void deletePartneri(boolean deleteAll) {
		daoSession.getDatabase().execSQL(
				"delete from PARTNERI where _id in (select PARTNERI._id from PARTNERI left join RACUNI on PARTNERI._id=RACUNI.ID_PARTNERI\n" +
				"where RACUNI._id is null " + (deleteAll ? ")" : "and PARTNERI.DELETED)"));
		daoSession.clear();
	}

	public void deletePorezneGrupe(boolean deleteAll) {
		// A tax group is kept if any article, receipt item or order refers to it, and all three
		// joins must come back null for it to be deleted.
		daoSession.getDatabase().execSQL(
				"delete from POREZNE_GRUPE where _id in \n" +
				"(select POREZNE_GRUPE._id from ((POREZNE_GRUPE left join ARTIKLI on POREZNE_GRUPE._id=ARTIKLI.ID_POREZNE_GRUPE) \n" +
				"LEFT JOIN RACUNI_STAVKE on POREZNE_GRUPE._id = RACUNI_STAVKE.ID_POREZNE_GRUPE) left join NARUDZBE\n" +
				"on POREZNE_GRUPE._id=NARUDZBE.ID_POREZNE_GRUPE\n" +
				"where \n" +
				"ARTIKLI._id is null and \n" +
				"RACUNI_STAVKE._id is null and \n" +
				"NARUDZBE._id is null \n" +
				(deleteAll ? ")" : "and POREZNE_GRUPE.DELETED)"));
		daoSession.clear();
	}

}
