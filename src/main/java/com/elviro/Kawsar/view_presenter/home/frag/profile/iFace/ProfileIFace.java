/*
 * Declares the callbacks a profile screen receives when requests finish: a photo upload result, a
 * save success flag, and lists of jobs, degrees, genders, cities and countries to display.
 */
package com.elviro.Kawsar.view_presenter.home.frag.profile.iFace;

import com.elviro.Kawsar.model.view_model.CCClass;
import com.elviro.Kawsar.model.view_model.DegreeClass;
import com.elviro.Kawsar.model.view_model.GenderClass;
import com.elviro.Kawsar.model.view_model.JobClass;

import java.util.List;

public interface ProfileIFace {

    void uploadProfileResult(Object result);

    void saveProfileDataResult(boolean result);

    void initJobs(List<JobClass> jobs);

    void initDegrees(List<DegreeClass> degrees);

    void initGenders(List<GenderClass> genders);

    void initCities(List<CCClass> cities);

    void initCountries(List<CCClass> countries);

}
