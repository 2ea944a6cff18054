/*
 * Shows the settings screen built from XML preference resources and reacts to changes. A different
 * chrono theme or a tablet-mode toggle recreates the activity, and on tablets the scroll and
 * semaforo settings make MainActivity reload its chrono fragment. Backup and restore go through
 * the system document picker: a click launches a create or open intent with its own request code,
 * and onActivityResult routes the returned Uri by that code. The SpeedCube database file is then
 * written out to that Uri or overwritten from it, and failures show a long toast with the
 * exception message.
 */
package com.projects.pelayo.speedcubetimer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class SettingsFragment extends PreferenceFragment {

    /**
     * Set in onCreate from the isTablet resource. It gates the tablet-only listeners, the tablet
     * preference section and the recreate after a restore.
     */
    private boolean isTablet;
    /**
     * Request codes let onActivityResult tell a create result from an open result.
     */
    private final int requestCodeCreate = 1000;
    private final int requestCodeOpen = 2000;
    /**
     * Given to the created document only; the open picker accepts any type.
     */
    private final String backupMimeType = "application/pelayo-speedcubetimer-bak";

    /**
     * Called in onCreate only after settings_tablet has been added.
     */
    private void addTabletModeListener() {
        SwitchPreference tabletModePref = (SwitchPreference) findPreference("tablet_mode_status");
        tabletModePref.setOnPreferenceChangeListener((preference, newValue) -> onTabletModeChanged(preference, newValue));
    }

    /**
     * Writes the whole database file into the chosen document in one call. If the file does not
     * exist, nothing is written and no toast appears.
     */
    private void createBackup(Uri uri) {
        String dirpath = getActivity().getDatabasePath("SpeedCube").getPath();

        try (OutputStream outputStream = getActivity().getContentResolver().openOutputStream(uri)) {
            File salida = new File(dirpath);

            if (salida.exists()) {
                outputStream.write(readFileBytes(salida));

                Toast.makeText(getActivity(), getActivity().getText(R.string.copia_creada), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * readFully either fills the buffer sized from file.length() or throws. On failure the stack
     * trace is printed and the array is still returned, zero-filled past what was read.
     */
    private static byte[] readFileBytes(File file) {
        int length = (int)file.length();
        byte[] bytes = new byte[length];

        try (FileInputStream in = new FileInputStream(file)) {
            new DataInputStream(in).readFully(bytes);

            for (int i = 0; i < length; i++) {
                System.out.print((char) bytes[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bytes;
    }

    /**
     * Recreates the activity on every toggle; returning true lets the switch keep its new value.
     */
    private boolean onTabletModeChanged(Preference preference, Object newValue) {
        getActivity().recreate();

        return true;
    }

    /**
     * The result comes back to onActivityResult under requestCodeCreate; returning false leaves
     * the click unconsumed.
     */
    private boolean launchCreateBackup(Preference preference) {
        Intent i = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(backupMimeType);
        i.putExtra(Intent.EXTRA_TITLE, "SpeedCubeTimer.bak");

        startActivityForResult(i, requestCodeCreate);

        return false;
    }

    /**
     * Any MIME type is accepted, so a backup saved under a different type can still be picked.
     */
    private boolean launchRestoreBackup(Preference preference) {
        Intent i = new Intent(android.content.Intent.ACTION_OPEN_DOCUMENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        i.putExtra(Intent.EXTRA_TITLE, "SpeedCubeTimer.bak");

        startActivityForResult(i, requestCodeOpen);

        return false;
    }

    /**
     * defaultTheme is the theme stored when the fragment was created, so picking that same theme
     * again skips the recreate.
     */
    private boolean onChronoThemeChanged(String defaultTheme, Preference preference, Object newvalue) {
        if (!defaultTheme.equals(newvalue.toString())) {
            getActivity().recreate();
        }

        return true;
    }

    private boolean onScrollSettingChanged(Preference preference, Object newValue) {
        reloadChronoFragment();

        return true;
    }

    private boolean onSemaforoChanged(Preference preference, Object newValue) {
        reloadChronoFragment();

        return true;
    }

    /**
     * Runs only on a tablet with tablet mode on, which defaults to true; a cuboId of -1 is passed
     * on as "NoID".
     */
    private void reloadChronoFragment() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean tabletMode = prefs.getBoolean("tablet_mode_status", true);

        if(isTablet && tabletMode) {
            MainActivity mainActivity = (MainActivity) getActivity();
            int cuboId = mainActivity.getCuboId();
            if (cuboId != -1) {
                mainActivity.cargarFragmentoCrono(String.valueOf(cuboId));
            } else {
                mainActivity.cargarFragmentoCrono("NoID");
            }
        }
    }

    /**
     * If no database file exists yet, nothing is copied but the success toast still shows.
     */
    private void restoreBackup(Uri uri) {
        String dirpath = getActivity().getDatabasePath("SpeedCube").getPath();

        try (ParcelFileDescriptor pfd = getActivity().getContentResolver().openFileDescriptor(uri, "r");
             FileInputStream inputStream = new FileInputStream(pfd.getFileDescriptor())) {

            File salida = new File(dirpath);

            if (salida.exists()) {
                FileChannel inChannel = inputStream.getChannel();

                FileOutputStream outputStream = new FileOutputStream(salida);
                FileChannel outChannel = outputStream.getChannel();

                // Opening the FileOutputStream already truncated the database, so a shorter backup
                // leaves no old bytes; the copy writes inChannel.size() bytes starting at position
                // 0.
                outChannel.transferFrom(inChannel, 0, inChannel.size());

                inChannel.close();
                outChannel.close();

                if (isTablet) {
                    getActivity().recreate();
                }
            }
            Toast.makeText(getActivity(), getActivity().getText(R.string.restauracion_correcta), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns a result other than RESULT_OK and is ignored, as is a null
        // data intent.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == requestCodeCreate) {
                if (data != null) {
                    createBackup(data.getData());
                }
            } else if (requestCode == requestCodeOpen) {
                if (data != null) {
                    restoreBackup(data.getData());
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        isTablet = getResources().getBoolean(R.bool.isTablet);
        // Captured before any change, then handed to the theme listener as the value to compare
        // against.
        String defaultTheme = prefs.getString("chrono_theme", getText(R.string.tema_defecto).toString());

        addPreferencesFromResource(R.xml.settings);

        ListPreference chronoThemePref = (ListPreference) findPreference("chrono_theme");
        DecimalNumberPreference semaforoPref = (DecimalNumberPreference) findPreference("tiempo_semaforo");

        Preference mCreaCopiaPreference = findPreference("create_backup");
        Preference mRestauraCopiaPreference = findPreference("restore_backup");

        mCreaCopiaPreference.setOnPreferenceClickListener(preference -> launchCreateBackup(preference));
        mRestauraCopiaPreference.setOnPreferenceClickListener(preference -> launchRestoreBackup(preference));
        chronoThemePref.setOnPreferenceChangeListener((preference, newValue) -> onChronoThemeChanged(defaultTheme, preference, newValue));

        // These two settings get listeners only on tablets, where reloadChronoFragment may rebuild
        // the chrono fragment.
        if(isTablet) {
            SwitchPreference scrollPref = (SwitchPreference) findPreference("scroll_setting");
            scrollPref.setOnPreferenceChangeListener((preference, newValue) -> onScrollSettingChanged(preference, newValue));
            semaforoPref.setOnPreferenceChangeListener((preference, newValue) -> onSemaforoChanged(preference, newValue));
        }

        if(isTablet) {
            // The tablet-mode listener is attached only after this section is added.
            addPreferencesFromResource(R.xml.settings_tablet);
            addTabletModeListener();
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
