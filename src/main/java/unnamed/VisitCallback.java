/*
 * Retrofit callback for the visit setup job. A successful response hands the visit to storeVisit,
 * and a failure is only logged. storeVisit sets the visit hash as the request interceptor's visit
 * token, saves it and updates the visit refresh timer. It also saves the visitor hash and country
 * id when they are present.
 */
package unnamed;

import com.veltaren.android.client.helper.UdemyAPIRequestInterceptor;
import com.veltaren.android.dao.model.Visit;
import com.veltaren.android.helper.L;
import com.veltaren.android.job.SetupVisitJob;

import org.apache.commons.lang3.StringUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class VisitCallback implements Callback<Visit> {
    final SetupVisitJob job;

    public VisitCallback(SetupVisitJob job) {
        this.job = job;
    }

    @Override
    public void success(Visit visit, Response response) {
        storeVisit(visit, response);
    }

    @Override
    public void failure(RetrofitError error) {
        L.e(error);
    }

    public void storeVisit(Visit visit, Response response) {
        // A null visit or a blank hash leaves every token and saved value unchanged, so the
        // visitor and country are ignored too.
        if (visit != null && StringUtils.isNotBlank(visit.getHash())) {
            UdemyAPIRequestInterceptor.visitToken = visit.getHash();
            job.application.addToSharedPref("com.veltaren.android.sa.beginnersguitar.visit", UdemyAPIRequestInterceptor.visitToken);
            SetupVisitJob.updateVisitRefreshTimer(job.application);
            // Visitor and country are optional, and each is stored on its own only when its value
            // is not blank.
            if (visit.getVisitor() != null && StringUtils.isNotBlank(visit.getVisitor().getHash())) {
                UdemyAPIRequestInterceptor.visitorToken = visit.getVisitor().getHash();
                job.application.addToSharedPref("com.veltaren.android.sa.beginnersguitar.visitor", UdemyAPIRequestInterceptor.visitorToken);
            }
            if (visit.getCountry() != null && StringUtils.isNotBlank(visit.getCountry().getId())) {
                job.application.addToSharedPref("com.veltaren.android.sa.beginnersguitar.country", visit.getCountry().getId());
            }
        }
    }
}
