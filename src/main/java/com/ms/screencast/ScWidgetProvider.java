/*
 * Keeps two static flags set from the service's broadcasts and redraws every instance of the
 * widget from them. A tap sends the recorder service a start or stop command as the intent action.
 * Being static, the flags last only as long as the process; after a restart both read false until
 * the next broadcast.
 */
package com.ms.screencast;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Home screen widget: shows whether the server runs and whether it records, and starts or stops
 * recording.
 */
public class ScWidgetProvider extends AppWidgetProvider {

    // last state RecService broadcast; the default until it says otherwise
    static boolean recording;
    static boolean serverRunning;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.ms.screencast.updaterecstate".equals(action)) {
            recording = intent.getBooleanExtra("RECORDING", false);
        } else if ("com.ms.screencast.updateserverstate".equals(action)) {
            serverRunning = intent.getBooleanExtra("SERVER", false);
        } else {
            // Other actions, including the platform's own widget updates, go to AppWidgetProvider,
            // which dispatches them to onUpdate and the like; returning here skips the redraw
            // below.
            super.onReceive(context, intent);
            return;
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Redraws all instances of this widget, not only the ids named in an intent.
        onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, ScWidgetProvider.class)));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        // Recording takes precedence: with both flags true the widget shows the recording text.
        views.setTextViewText(R.id.widgetStatus,
                recording ? "Идёт запись" : serverRunning ? "Готов" : "Сервер не запущен");
        views.setTextViewText(R.id.widgetButton, recording ? "Стоп" : "Запись");
        // RecService.onStartCommand takes the action as a message code: 4 start, 5 stop
        Intent command = new Intent(context, RecService.class);
        command.setAction(recording ? "5" : "4");
        // FLAG_IMMUTABLE stops the receiving side from altering the intent; FLAG_UPDATE_CURRENT
        // refreshes a matching PendingIntent that already exists.
        PendingIntent tap = PendingIntent.getService(context, 0, command,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widgetButton, tap);
        manager.updateAppWidget(appWidgetIds, views);
    }
}
