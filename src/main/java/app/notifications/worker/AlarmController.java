/*
 * Keeps a file-backed queue of event ids waiting for the new-client alarm screen;
 * NewClientAlarmService fills and drains it. showNextAlarm takes one id per call and starts
 * NewClientsAlarmActivity for it unless the event ended too long ago.
 */
package app.notifications.worker;

import app.storage.SalonUtils;

import java.io.Serializable;

import ru.dalvetix.model.Event;
import ru.dalvetix.push.newclients.NewClientsAlarmActivity;

public class AlarmController {
	public NewClientAlarmService service;

	/**
	 * Duplicate checks on this queue rely on AlarmKey equality by event id.
	 */
	public PersistentQueue<AlarmKey> queue;
	public boolean foregroundStarted = false;

	public AlarmController(NewClientAlarmService service) {
		this.service = service;
		this.queue = new PersistentQueue<>("/queue/AlarmController_queue");
	}

	public void showNextAlarm() {
		NewClientAlarmService.log("checking to show alarm activity");

		// Each call handles at most one alarm; an empty queue does nothing.
		if (!queue.isEmpty()) {
			AlarmKey alarm = queue.poll();
			// An id with no stored event leaves event null, which counts as not expired, so its
			// alarm is still shown.
			Event event = SalonUtils.getEventById(alarm.eventId);

			// alarms of known events more than three hours past their end time are skipped
			boolean expired = event != null && (System.currentTimeMillis() - event.getEndTime().getTime() > 10800000L);

			if (!expired) {
				NewClientsAlarmActivity.startAlarm(service, alarm.eventId);
			} else {
				NewClientAlarmService.log("event for alarm expired");
			}
		}
	}

	/**
	 * Serializable so PersistentQueue can write it to its file. equals and hashCode use only
	 * eventId, so two keys for the same event count as one queue entry.
	 */
	public static class AlarmKey implements Serializable {
		public int eventId;

		public AlarmKey(int eventId) {
			this.eventId = eventId;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || AlarmKey.class != o.getClass()) return false;

			AlarmKey alarmKey = (AlarmKey) o;

			return eventId == alarmKey.eventId;
		}

		@Override
		public int hashCode() {
			return eventId;
		}
	}
}
