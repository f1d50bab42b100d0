/*
 * Builds a business premise registration request from a PrijavePp record on the executor thread,
 * signs it with the certificate's signInput and sends it through the certificate's REST client.
 * The result is not handled here: the server response goes to PremiseSuccessHandler and any
 * exception goes to PremiseErrorHandler. Both are posted on the handler passed in, which
 * sendPrijavaPp creates on the main looper, and both read the record, session and event bus back
 * from this task.
 */
package co.torrafen.fiskal.fiskalizacija.si;

import android.os.Handler;
import android.text.TextUtils;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.PrijavePp;
import co.torrafen.fiskal.fiskalizacija.si.JWS.Jws;
import co.torrafen.fiskal.fiskalizacija.si.json.Address;
import co.torrafen.fiskal.fiskalizacija.si.json.BPIdentifier;
import co.torrafen.fiskal.fiskalizacija.si.json.BusinessPremise;
import co.torrafen.fiskal.fiskalizacija.si.json.BusinessPremiseRequest;
import co.torrafen.fiskal.fiskalizacija.si.json.BusinessPremiseResponse;
import co.torrafen.fiskal.fiskalizacija.si.json.Header;
import co.torrafen.fiskal.fiskalizacija.si.json.Input;
import co.torrafen.fiskal.fiskalizacija.si.json.PropertyID;
import co.torrafen.fiskal.fiskalizacija.si.json.RealEstateBP;
import co.torrafen.fiskal.fiskalizacija.si.json.SoftwareSupplier;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

import org.joda.time.LocalDate;

class PremiseRegistrationTask implements Runnable {
    final FiskalCertificateSi certificate;
    final PrijavePp pp;
    /**
     * Results are posted here so that the database update and event posting happen off the worker
     * thread.
     */
    final Handler handler;
    final DaoSession session;
    final EventBus eventBus;

    PremiseRegistrationTask(FiskalCertificateSi certificate, PrijavePp pp, Handler handler,
                            DaoSession session, EventBus eventBus) {
        this.certificate = certificate;
        this.pp = pp;
        this.session = session;
        this.eventBus = eventBus;
        this.handler = handler;
    }

    /**
     * Any failure while building, signing or sending is caught and routed to PremiseErrorHandler,
     * so nothing escapes to the executor.
     */
    @Override
    public void run() {
        try {
            BusinessPremiseRequest businessPremiseRequest = new BusinessPremiseRequest();
            businessPremiseRequest.Header = new Header();
            // Each run gets a fresh random message ID, so sending the same record again produces a
            // new message.
            businessPremiseRequest.Header.MessageID = UUID.randomUUID().toString();
            Date dateTime = Calendar.getInstance().getTime();
            businessPremiseRequest.Header.DateTime = dateTime;
            businessPremiseRequest.BusinessPremise = new BusinessPremise();
            // A null or non-numeric record value throws here and ends in the catch.
            businessPremiseRequest.BusinessPremise.TaxNumber = Integer.valueOf(pp.getOib());
            businessPremiseRequest.BusinessPremise.BusinessPremiseID = pp.getOznakaPp();
            businessPremiseRequest.BusinessPremise.BPIdentifier = new BPIdentifier();
            // The closing tag is set only when non-empty; PremiseSuccessHandler checks the same
            // field to flag its event.
            if (!TextUtils.isEmpty(pp.getClosingTag())) {
                businessPremiseRequest.BusinessPremise.closingTag = BusinessPremise.ClosingTag.fromValue(pp.getClosingTag());
            }
            // A non-empty other premise type replaces the real-estate description, so the two are
            // never sent together.
            if (!TextUtils.isEmpty(pp.getOstaliTipoviPp())) {
                businessPremiseRequest.BusinessPremise.BPIdentifier.PremiseType = BPIdentifier.PremiseTypeEnum.fromValue(pp.getOstaliTipoviPp());
            } else {
                businessPremiseRequest.BusinessPremise.BPIdentifier.RealEstateBP = new RealEstateBP();
                businessPremiseRequest.BusinessPremise.BPIdentifier.RealEstateBP.Address = new Address();
                // Each text field is trimmed while a null stays null, and signInput's Gson leaves
                // null fields out of the JSON.
                businessPremiseRequest.BusinessPremise.BPIdentifier.RealEstateBP.Address.PostalCode = pp.getBrojPoste() == null ? null : pp.getBrojPoste().trim();
                businessPremiseRequest.BusinessPremise.BPIdentifier.RealEstateBP.Address.Community = pp.getOpcina() == null ? null : pp.getOpcina().trim();
                businessPremiseRequest.BusinessPremise.BPIdentifier.RealEstateBP.Address.City = pp.getNaselje() == null ? null : pp.getNaselje().trim();
                businessPremiseRequest.BusinessPremise.BPIdentifier.RealEstateBP.Address.Street = pp.getUlica() == null ? null : pp.getUlica().trim();
                businessPremiseRequest.BusinessPremise.BPIdentifier.RealEstateBP.Address.HouseNumber = pp.getKucniBroj() == null ? null : pp.getKucniBroj().trim();
                // An empty addition is left unset rather than sent as an empty string.
                if (!TextUtils.isEmpty(pp.getKucniBrojDodatak())) {
                    businessPremiseRequest.BusinessPremise.BPIdentifier.RealEstateBP.Address.HouseNumberAdditional = pp.getKucniBrojDodatak().trim();
                }
                businessPremiseRequest.BusinessPremise.BPIdentifier.RealEstateBP.PropertyID = new PropertyID();
                businessPremiseRequest.BusinessPremise.BPIdentifier.RealEstateBP.PropertyID.BuildingNumber = pp.getBuildingNumber();
                businessPremiseRequest.BusinessPremise.BPIdentifier.RealEstateBP.PropertyID.BuildingSectionNumber = pp.getBuildingSectionNumber();
                businessPremiseRequest.BusinessPremise.BPIdentifier.RealEstateBP.PropertyID.CadastralNumber = pp.getCadastralNumber();
            }
            // fromDateFields keeps only the date part, which signInput's adapter writes as
            // yyyy-MM-dd.
            businessPremiseRequest.BusinessPremise.ValidityDate = LocalDate.fromDateFields(pp.getPocetakPrimjene());

            SoftwareSupplier softwareSupplier = new SoftwareSupplier();
            // The supplier number comes from a string resource, and a non-numeric value throws
            // into the catch.
            softwareSupplier.TaxNumber = Integer.parseInt(certificate.context.getString(R.string.developer_id));
            businessPremiseRequest.BusinessPremise.SoftwareSupplier.add(softwareSupplier);

            Input input = new Input();
            input.BusinessPremiseRequest = businessPremiseRequest;

            Jws jws = certificate.signInput(input);

            // The accessor reads the certificate's private client, and the call blocks on this
            // executor thread.
            BusinessPremiseResponse businessPremiseResponse = FiskalCertificateSi.getRestClient(certificate).registerBusinessPremise(jws);

            // A response is passed on even when it carries an Error, and PremiseSuccessHandler
            // decides which case applies.
            handler.post(new PremiseSuccessHandler(this, businessPremiseResponse));
        } catch (final Exception ex) {
            handler.post(new PremiseErrorHandler(this, ex));
        }
    }
}
