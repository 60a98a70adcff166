/*
 * Loads the user profile off the UI thread, fetches the avatar there as well, and hands the result
 * to showOverview on the UI thread.
 */
package de.daldazo.mobile.mfa.common;

import android.os.AsyncTask;

import de.daldazo.mobile.mfa.model.Person;
import de.daldazo.mobile.mfa.service.UserService;

class LoadOverviewTask extends AsyncTask<Void, Void, Person> {
    final DrawerActivity activity;

    LoadOverviewTask(DrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Person doInBackground(Void... nix) {
        Person person = UserService.getInstance().loadProfile();

        if (person != null) {
            // Initiales Laden des Avatars
            person.getPhoto();
        }

        return person;
    }

    @Override
    protected void onPostExecute(Person person) {
        // person is null when loadProfile returned null, and it is passed on unchanged.
        activity.showOverview(person);
    }
}
