/*
 * Holds one set of the twenty-two DAOs bound to a single database and one identity-scope type. The
 * constructor clones each DaoConfig from the master's map so caches are not shared between
 * sessions, then initialises the identity scope on each clone. It then builds the DAOs over those
 * clones and registers each one under its entity class. Entities loaded through these DAOs keep a
 * reference to this session, which is how Artikli resolves its getGrupe and getPorezneGrupe
 * relations. clear empties every DAO's cache without touching the database.
 */
package co.torrafen.fiskal.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configurations. Each one carries the identity scope that
     * the matching DAO uses as its entity cache.
     */
    private final DaoConfig artikliDaoConfig;
    private final DaoConfig grupeDaoConfig;
    private final DaoConfig kopijeRacunaDaoConfig;
    private final DaoConfig mailQueueDaoConfig;
    private final DaoConfig monetaDaoConfig;
    private final DaoConfig naciniPlacanjaDaoConfig;
    private final DaoConfig narudzbeDaoConfig;
    private final DaoConfig narudzbeHdrDaoConfig;
    private final DaoConfig npuDaoConfig;
    private final DaoConfig operateriDaoConfig;
    private final DaoConfig partneriDaoConfig;
    private final DaoConfig porezneGrupeDaoConfig;
    private final DaoConfig postavkeDaoConfig;
    private final DaoConfig prijavePpDaoConfig;
    private final DaoConfig printJobsDaoConfig;
    private final DaoConfig printeriDaoConfig;
    private final DaoConfig racuniDaoConfig;
    private final DaoConfig racuniPdvDaoConfig;
    private final DaoConfig racuniPnpDaoConfig;
    private final DaoConfig racuniPoreziDaoConfig;
    private final DaoConfig racuniStavkeDaoConfig;
    private final DaoConfig zDaoConfig;

    /**
     * Created once in the constructor and returned by the getters for the whole life of the
     * session, so callers always receive the same DAO instance.
     */
    private final ArtikliDao artikliDao;
    private final GrupeDao grupeDao;
    private final KopijeRacunaDao kopijeRacunaDao;
    private final MailQueueDao mailQueueDao;
    private final MonetaDao monetaDao;
    private final NaciniPlacanjaDao naciniPlacanjaDao;
    private final NarudzbeDao narudzbeDao;
    private final NarudzbeHdrDao narudzbeHdrDao;
    private final NpuDao npuDao;
    private final OperateriDao operateriDao;
    private final PartneriDao partneriDao;
    private final PorezneGrupeDao porezneGrupeDao;
    private final PostavkeDao postavkeDao;
    private final PrijavePpDao prijavePpDao;
    private final PrintJobsDao printJobsDao;
    private final PrinteriDao printeriDao;
    private final RacuniDao racuniDao;
    private final RacuniPdvDao racuniPdvDao;
    private final RacuniPnpDao racuniPnpDao;
    private final RacuniPoreziDao racuniPoreziDao;
    private final RacuniStavkeDao racuniStavkeDao;
    private final ZDao zDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base class keeps the database for its generic insert, load and transaction helpers.
        super(db);

        // clone is needed because the map belongs to DaoMaster and is shared by all its sessions;
        // initialising the scope on the original would give every session one shared cache. get
        // returns null if ArtikliDao was not registered, and then clone throws
        // NullPointerException.
        artikliDaoConfig = daoConfigMap.get(ArtikliDao.class).clone();
        artikliDaoConfig.initIdentityScope(type);

        grupeDaoConfig = daoConfigMap.get(GrupeDao.class).clone();
        grupeDaoConfig.initIdentityScope(type);

        kopijeRacunaDaoConfig = daoConfigMap.get(KopijeRacunaDao.class).clone();
        kopijeRacunaDaoConfig.initIdentityScope(type);

        mailQueueDaoConfig = daoConfigMap.get(MailQueueDao.class).clone();
        mailQueueDaoConfig.initIdentityScope(type);

        monetaDaoConfig = daoConfigMap.get(MonetaDao.class).clone();
        monetaDaoConfig.initIdentityScope(type);

        naciniPlacanjaDaoConfig = daoConfigMap.get(NaciniPlacanjaDao.class).clone();
        naciniPlacanjaDaoConfig.initIdentityScope(type);

        narudzbeDaoConfig = daoConfigMap.get(NarudzbeDao.class).clone();
        narudzbeDaoConfig.initIdentityScope(type);

        narudzbeHdrDaoConfig = daoConfigMap.get(NarudzbeHdrDao.class).clone();
        narudzbeHdrDaoConfig.initIdentityScope(type);

        npuDaoConfig = daoConfigMap.get(NpuDao.class).clone();
        npuDaoConfig.initIdentityScope(type);

        operateriDaoConfig = daoConfigMap.get(OperateriDao.class).clone();
        operateriDaoConfig.initIdentityScope(type);

        partneriDaoConfig = daoConfigMap.get(PartneriDao.class).clone();
        partneriDaoConfig.initIdentityScope(type);

        porezneGrupeDaoConfig = daoConfigMap.get(PorezneGrupeDao.class).clone();
        porezneGrupeDaoConfig.initIdentityScope(type);

        postavkeDaoConfig = daoConfigMap.get(PostavkeDao.class).clone();
        postavkeDaoConfig.initIdentityScope(type);

        prijavePpDaoConfig = daoConfigMap.get(PrijavePpDao.class).clone();
        prijavePpDaoConfig.initIdentityScope(type);

        printJobsDaoConfig = daoConfigMap.get(PrintJobsDao.class).clone();
        printJobsDaoConfig.initIdentityScope(type);

        printeriDaoConfig = daoConfigMap.get(PrinteriDao.class).clone();
        printeriDaoConfig.initIdentityScope(type);

        racuniDaoConfig = daoConfigMap.get(RacuniDao.class).clone();
        racuniDaoConfig.initIdentityScope(type);

        racuniPdvDaoConfig = daoConfigMap.get(RacuniPdvDao.class).clone();
        racuniPdvDaoConfig.initIdentityScope(type);

        racuniPnpDaoConfig = daoConfigMap.get(RacuniPnpDao.class).clone();
        racuniPnpDaoConfig.initIdentityScope(type);

        racuniPoreziDaoConfig = daoConfigMap.get(RacuniPoreziDao.class).clone();
        racuniPoreziDaoConfig.initIdentityScope(type);

        racuniStavkeDaoConfig = daoConfigMap.get(RacuniStavkeDao.class).clone();
        racuniStavkeDaoConfig.initIdentityScope(type);

        // The same clone-then-initialise pair repeats for every table. A new table needs a config
        // field, this pair, a DAO below, a registerDao call and a line in clear.
        zDaoConfig = daoConfigMap.get(ZDao.class).clone();
        zDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config exists. Passing this lets each DAO attach the
        // entities it loads to the session.
        artikliDao = new ArtikliDao(artikliDaoConfig, this);
        grupeDao = new GrupeDao(grupeDaoConfig, this);
        kopijeRacunaDao = new KopijeRacunaDao(kopijeRacunaDaoConfig, this);
        mailQueueDao = new MailQueueDao(mailQueueDaoConfig, this);
        monetaDao = new MonetaDao(monetaDaoConfig, this);
        naciniPlacanjaDao = new NaciniPlacanjaDao(naciniPlacanjaDaoConfig, this);
        narudzbeDao = new NarudzbeDao(narudzbeDaoConfig, this);
        narudzbeHdrDao = new NarudzbeHdrDao(narudzbeHdrDaoConfig, this);
        npuDao = new NpuDao(npuDaoConfig, this);
        operateriDao = new OperateriDao(operateriDaoConfig, this);
        partneriDao = new PartneriDao(partneriDaoConfig, this);
        porezneGrupeDao = new PorezneGrupeDao(porezneGrupeDaoConfig, this);
        postavkeDao = new PostavkeDao(postavkeDaoConfig, this);
        prijavePpDao = new PrijavePpDao(prijavePpDaoConfig, this);
        printJobsDao = new PrintJobsDao(printJobsDaoConfig, this);
        printeriDao = new PrinteriDao(printeriDaoConfig, this);
        racuniDao = new RacuniDao(racuniDaoConfig, this);
        racuniPdvDao = new RacuniPdvDao(racuniPdvDaoConfig, this);
        racuniPnpDao = new RacuniPnpDao(racuniPnpDaoConfig, this);
        racuniPoreziDao = new RacuniPoreziDao(racuniPoreziDaoConfig, this);
        racuniStavkeDao = new RacuniStavkeDao(racuniStavkeDaoConfig, this);
        zDao = new ZDao(zDaoConfig, this);

        // Links each entity class to its DAO, so the base session's generic methods can find the
        // right DAO when given only an entity.
        registerDao(Artikli.class, artikliDao);
        registerDao(Grupe.class, grupeDao);
        registerDao(KopijeRacuna.class, kopijeRacunaDao);
        registerDao(MailQueue.class, mailQueueDao);
        registerDao(Moneta.class, monetaDao);
        registerDao(NaciniPlacanja.class, naciniPlacanjaDao);
        registerDao(Narudzbe.class, narudzbeDao);
        registerDao(NarudzbeHdr.class, narudzbeHdrDao);
        registerDao(Npu.class, npuDao);
        registerDao(Operateri.class, operateriDao);
        registerDao(Partneri.class, partneriDao);
        registerDao(PorezneGrupe.class, porezneGrupeDao);
        registerDao(Postavke.class, postavkeDao);
        registerDao(PrijavePp.class, prijavePpDao);
        registerDao(PrintJobs.class, printJobsDao);
        registerDao(Printeri.class, printeriDao);
        registerDao(Racuni.class, racuniDao);
        registerDao(RacuniPdv.class, racuniPdvDao);
        registerDao(RacuniPnp.class, racuniPnpDao);
        registerDao(RacuniPorezi.class, racuniPoreziDao);
        registerDao(RacuniStavke.class, racuniStavkeDao);
        registerDao(Z.class, zDao);
    }
    
    public void clear() {
        // Emptying each identity scope makes later loads read rows from the database instead of
        // returning cached objects. Entities already handed out keep their current field values
        // and stay attached to the session.
        artikliDaoConfig.getIdentityScope().clear();
        grupeDaoConfig.getIdentityScope().clear();
        kopijeRacunaDaoConfig.getIdentityScope().clear();
        mailQueueDaoConfig.getIdentityScope().clear();
        monetaDaoConfig.getIdentityScope().clear();
        naciniPlacanjaDaoConfig.getIdentityScope().clear();
        narudzbeDaoConfig.getIdentityScope().clear();
        narudzbeHdrDaoConfig.getIdentityScope().clear();
        npuDaoConfig.getIdentityScope().clear();
        operateriDaoConfig.getIdentityScope().clear();
        partneriDaoConfig.getIdentityScope().clear();
        porezneGrupeDaoConfig.getIdentityScope().clear();
        postavkeDaoConfig.getIdentityScope().clear();
        prijavePpDaoConfig.getIdentityScope().clear();
        printJobsDaoConfig.getIdentityScope().clear();
        printeriDaoConfig.getIdentityScope().clear();
        racuniDaoConfig.getIdentityScope().clear();
        racuniPdvDaoConfig.getIdentityScope().clear();
        racuniPnpDaoConfig.getIdentityScope().clear();
        racuniPoreziDaoConfig.getIdentityScope().clear();
        racuniStavkeDaoConfig.getIdentityScope().clear();
        zDaoConfig.getIdentityScope().clear();
    }

    /**
     * Artikli.__setDaoSession calls this to get the DAO behind an entity's delete, update and
     * refresh.
     */
    public ArtikliDao getArtikliDao() {
        return artikliDao;
    }

    /**
     * Artikli.getGrupe loads through this DAO whenever its cached key no longer matches idGrupe.
     */
    public GrupeDao getGrupeDao() {
        return grupeDao;
    }

    public KopijeRacunaDao getKopijeRacunaDao() {
        return kopijeRacunaDao;
    }

    public MailQueueDao getMailQueueDao() {
        return mailQueueDao;
    }

    public MonetaDao getMonetaDao() {
        return monetaDao;
    }

    public NaciniPlacanjaDao getNaciniPlacanjaDao() {
        return naciniPlacanjaDao;
    }

    public NarudzbeDao getNarudzbeDao() {
        return narudzbeDao;
    }

    public NarudzbeHdrDao getNarudzbeHdrDao() {
        return narudzbeHdrDao;
    }

    public NpuDao getNpuDao() {
        return npuDao;
    }

    public OperateriDao getOperateriDao() {
        return operateriDao;
    }

    public PartneriDao getPartneriDao() {
        return partneriDao;
    }

    /**
     * Artikli.getPorezneGrupe loads through this DAO whenever its cached key no longer matches
     * idPorezneGrupe.
     */
    public PorezneGrupeDao getPorezneGrupeDao() {
        return porezneGrupeDao;
    }

    public PostavkeDao getPostavkeDao() {
        return postavkeDao;
    }

    public PrijavePpDao getPrijavePpDao() {
        return prijavePpDao;
    }

    public PrintJobsDao getPrintJobsDao() {
        return printJobsDao;
    }

    public PrinteriDao getPrinteriDao() {
        return printeriDao;
    }

    public RacuniDao getRacuniDao() {
        return racuniDao;
    }

    public RacuniPdvDao getRacuniPdvDao() {
        return racuniPdvDao;
    }

    public RacuniPnpDao getRacuniPnpDao() {
        return racuniPnpDao;
    }

    public RacuniPoreziDao getRacuniPoreziDao() {
        return racuniPoreziDao;
    }

    public RacuniStavkeDao getRacuniStavkeDao() {
        return racuniStavkeDao;
    }

    /**
     * Last of the twenty-two getters. Like the others, it returns the instance built in the
     * constructor, which never changes during the session.
     */
    public ZDao getZDao() {
        return zDao;
    }

}
