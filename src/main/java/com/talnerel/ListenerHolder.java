package com.talnerel;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities. Tasks keep the activity that registered with them as their
 * listener under this type and call it through IdentifiedListener.
 */
public abstract class ListenerHolder extends AppCompatActivity {
}
