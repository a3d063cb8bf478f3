/*
 * Turns location updates and the clock into reminders that offer to complete job steps, shown as a
 * dialog when the app is in the foreground and as a notification otherwise. start() must run
 * first, and setAllJobs supplies the jobs that every check reads. Each location update runs the
 * departure, arrival and schedule checks that the user's settings allow; each check picks today's
 * relevant jobs and steps, then asks shouldDisplayReminder whether to go on. A reminder is
 * recorded as a hash of job, step order and type in shared preferences, so each reminder appears
 * at most once, and a departure reminder needs an arrival hash for the same step.
 */
package com.drabelia.android.session;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;

import androidx.appcompat.app.AlertDialog;

import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.Step;
import com.drabelia.android.model.SyncActivityEntry;
import com.drabelia.android.model.wrapper.JsonWrapper;
import com.drabelia.android.network.HttpUtil;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.util.Notifier;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.StepCompleter;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import retrofit.RetrofitError;

/*
* Location and schedule based reminder process.
* Depends on user settings.
*/
public class AutomaticReminderSession {

  /**
   * Single shared instance, created on the first getInstance call.
   */
  private static AutomaticReminderSession INSTANCE;
  /**
   * Today's and other jobs with prototypes filtered out; starts empty, so every check finds
   * nothing until setAllJobs is called.
   */
  private List<Job> allJobs = new ArrayList<>();

  /**
   * Radius in meters around a step's coordinates: closer than this counts as arrived, farther
   * counts as departed, and exactly 300 meters counts as neither.
   */
  private static final double DEFAULT_ALERT_DISTANCE = 300;
  /**
   * Set by start and cleared by stop; while false, location updates are ignored.
   */
  boolean isActive = false;
  public PrefsHelper prefsHelper;
  /**
   * True while a foreground dialog is open; shouldDisplayReminder refuses every reminder until a
   * dialog button or the accept thread clears it.
   */
  boolean isDisplayingAlert = false;

  /**
   * Name of the shared preferences file that holds the reminder hashes.
   */
  static final String myPreferencesKey = "MyPreferences";
  /**
   * Key of the string set of reminder hashes inside that file.
   */
  static final String reminderHashKey = "reminderHashes";


  /**
   * The constant's name becomes the tail of each reminder hash, so one step can hold one hash per
   * type.
   */
  public enum ReminderType {
    ARRIVAL, DEPARTURE, SCHEDULE
  }

  private AutomaticReminderSession() {
  }

  /**
   * Returns the same instance on every call, creating it the first time.
   */
  public static AutomaticReminderSession getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new AutomaticReminderSession();
    }
    return INSTANCE;
  }

  /**
   * Must run before location updates are handled, since the checks read the user's reminder
   * settings through prefsHelper.
   */
  public void start() {
    prefsHelper = new PrefsHelper(App.get().getApplicationContext());
    this.isActive = true;
  }

  public void stop() {
    this.isActive = false;
  }

  /**
   * Replaces the job list rather than adding to it, dropping every job whose is_prototype flag is
   * set.
   */
  public void setAllJobs(List<Job> jobs) {
    Predicate<Job> isNotPrototype = j -> !j.is_prototype;
    this.allJobs = jobs.stream().filter(isNotPrototype).collect(Collectors.toList());
  }

  /*
  * Handles a location update
  * Optional Reminder Functionality:
  *   Arrival
  *   Departure
  *   Scheduled Jobs
  * */
  public void locationUpdateReceived(Location location) {
    VWLog.i("AutomaticReminderSession", "locationUpdateReceived");
    // Returns before prefsHelper is used, so updates that arrive before start are harmless.
    if (!this.isActive) {
      return;
    }

    // Departure is checked before arrival, so a departure that needs an arrival hash from this
    // same update will not fire until a later update.
    if (prefsHelper.getAllowDeparture()) {
      VWLog.i("AutomaticReminderSession", "Checking Departure Reminder");
      checkDepartureReminder(location);
    }
    if (prefsHelper.getAllowArrived()) {
      VWLog.i("AutomaticReminderSession", "Checking Arrival Reminder");
      checkArrivalReminder(location);
    }
    if (prefsHelper.getAllowScheduled()) {
      VWLog.i("AutomaticReminderSession", "Checking Scheduled Reminder");
      checkScheduleReminder();
    }
  }

  /*
   * If within range of the next steps of valid jobs
   * */
  void checkArrivalReminder(Location location) {

    // Either every started job of today or only the earliest accepted one.
    List<Job> jobList = nextValidJobs();
    for (Job job : jobList) {
      List<Step> incompleteGeocodedSteps = incompleteGeocodedSteps(job);

      // Empty when the job has no incomplete geocoded step, or when that step shares its
      // coordinates with the step before it.
      Optional<Step> step = nextValidGeocodedStep(job, ReminderType.ARRIVAL);

      // valid reminder alert
      if (step.isPresent()) {
        Step nextValidGeocodedStep = step.get();
        // Steps without both coordinates are skipped, since a distance cannot be measured.
        if (nextValidGeocodedStep.longitude == null || nextValidGeocodedStep.latitude == null)
          continue;
        // User has arrived at step
        Location stepLocation = new Location("stepLocation");
        stepLocation.setLatitude(nextValidGeocodedStep.latitude);
        stepLocation.setLongitude(nextValidGeocodedStep.longitude);

        // Distance in meters; for example 120 meters gives an arrival, 450 meters does not.
        double distance = stepLocation.distanceTo(location);
        boolean isArrived = DEFAULT_ALERT_DISTANCE > distance;

        // Decides the wording: true when the step is the first incomplete geocoded step by order,
        // or when that list is empty.
        boolean isCurrentIncompleteStep = isStepCurrentIncompleteStep(nextValidGeocodedStep, incompleteGeocodedSteps);
        if (isArrived) {
          displayArrivalAlert(nextValidGeocodedStep, job, isCurrentIncompleteStep);
        }
      }
    }
  }


  /*
   * Gives Alert to User
   * */
  private void displayArrivalAlert(final Step step, final Job job, boolean isCurrentIncompleteStep) {
    // The hash is saved before the alert is shown, so this reminder will not repeat even if the
    // dialog is dismissed or the notification ignored.
    Optional<String> hash = shouldDisplayReminder(step, job, ReminderType.ARRIVAL);
    if (hash.isPresent()) {
      saveReminderHash(hash.get());
    } else {
      VWLog.i("AutomaticReminderSession", "Display Arrival Reminder Aborted");
      return;
    }

    // In the background only a notification is posted, with no button to complete the step.
    if (App.get().isAppInBackground()) {
      createBackgroundArrivalAlert(step, job, isCurrentIncompleteStep);
    } else {
      // Dialogs must be built on the UI thread; the busy flag is set there after the dialog is
      // shown.
      App.get().getCurrentActivity().runOnUiThread(() -> {
        createForegroundArrivalAlert(step, job, isCurrentIncompleteStep);
        isDisplayingAlert = true;
      });
    }
  }

  /*
   * Gives Alert to User
   * */
  private void createForegroundArrivalAlert(final Step step, final Job job, boolean isCurrentIncompleteStep){
    VWLog.i("AutomaticReminderSession", "Sending foreground notification");
    String message;
    // Falls back to a generic message when the address or customer name is missing, so the format
    // never prints null for them.
    if (step.formatted_address != null && job.customer_name != null) {
      if (isCurrentIncompleteStep) {
        message = String.format(
            "You are arriving at %s. Would you like to complete '%s' step for %s?",
            step.formatted_address, step.name, job.customer_name);
      } else {
        message = String.format(
            "You are arriving at %s. Would you like to complete '%s' step and all previous steps for %s?",
            step.formatted_address, step.name, job.customer_name);
      }
    } else {
      message = "You are arriving at your next step. Would you like to complete it?";
    }
    final Activity activity = App.get().getCurrentActivity();
    // Complete Step completes this step and every earlier incomplete step; both buttons clear the
    // busy flag so later reminders can show.
    new AlertDialog.Builder(activity)
        .setTitle("Arrival Reminder")
        .setMessage(message)
        .setPositiveButton("Complete Step",
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                updateAllStepsIncluding(step, job);
                isDisplayingAlert = false;
              }
            })
        .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            isDisplayingAlert = false;
          }
        })
        .show();

  }

  /*
   * Gives Alert to User
   * */
  private void createBackgroundArrivalAlert(final Step step, final Job job, boolean isCurrentIncompleteStep){
    VWLog.i("AutomaticReminderSession", "Sending background notification");
    String message;
    if (step.formatted_address != null && job.customer_name != null) {
      if (isCurrentIncompleteStep) {
        message = String.format(
            "You are arriving at %s. Would you like to complete '%s' step for %s?",
            step.formatted_address, step.name, job.customer_name);
      } else {
        message = String.format(
            "You are arriving at %s. Would you like to complete '%s' step and all previous steps for %s?",
            step.formatted_address, step.name, job.customer_name);
      }
    } else {
      message = "You are arriving at your next step. Would you like to complete it?";
    }
    // Uses the application context, since no activity is needed for a notification.
    Notifier
        .showMobileRemindersNotification(App.get().getApplicationContext(), "Arrival Reminder",
            message);
  }

  /*
   * Decides if reminder should be displayed
   * That step has not already had reminder displayed and user has not already acted on it
   * Must return empty optional if alert is not valid
   * Otherwise returns the hash to be saved
   * */
  Optional<String> shouldDisplayReminder(Step step, Job job, ReminderType type){
    // While a dialog is open no hash is returned, so nothing is saved and the reminder can still
    // show later.
    if(isDisplayingAlert){
      return Optional.empty();
    }
    // Return if DEPARTING and no ARRIVAL exists for this step
    if (type == ReminderType.DEPARTURE && !containsHash(createHash(step, job, ReminderType.ARRIVAL))) {
      return Optional.empty();
    }

    // Return if this specific step has already had this type of reminder performed
    String hash = createHash(step, job, type);
    if (containsHash(hash)) {
      return Optional.empty();
    }

    return Optional.ofNullable(hash);
  }
  /*
  *  Loads the steps of a job that are
  *   Uncompleted
  *   With geocode
  * */
  List<Step> incompleteGeocodedSteps(Job job) {
    // Keeps steps that are not completed and have a location; the result keeps the job's step
    // order, unsorted.
    Predicate<Step> isIncomplete = s -> !s.isCompleted();
    Predicate<Step> isGeocoded = Step::hasLocation;
    return job.steps.stream()
        .filter(isIncomplete)
        .collect(Collectors.toList())
        .stream()
        .filter(isGeocoded).collect(Collectors.toList());
  }

  Optional<Step> nextValidGeocodedStep(Job job, ReminderType type) {
    // load all steps, not just incomplete
    Comparator<Step> compareByOrder = Comparator.comparing(Step::getOrder);
    // Every step of the job sorted by order, geocoded or not; it is indexed below by step order.
    List<Step> allGeocodedSteps = job.steps.stream().sorted(compareByOrder)
        .collect(Collectors.toList());

    // load only incomplete steps
    List<Step> incompleteGeocodedSteps = incompleteGeocodedSteps(job);
    incompleteGeocodedSteps = incompleteGeocodedSteps.stream()
        .sorted(compareByOrder)
        .collect(Collectors.toList());

    // Departure takes the first incomplete geocoded step as is, with no check against the previous
    // step.
    if (type == ReminderType.DEPARTURE) {
      // return immediately
      return incompleteGeocodedSteps.stream().findFirst();

    }

    Optional<Step> firstIncompleteGeocodedStepOptional = incompleteGeocodedSteps.stream().findFirst();
    if (firstIncompleteGeocodedStepOptional.isPresent()) {
      Step currentIncompleteStep = firstIncompleteGeocodedStepOptional.get();

      // First step has no previous
      if (currentIncompleteStep.order == 0) {
        return firstIncompleteGeocodedStepOptional;
      }

      // For valid step, load previous step
      int previousStepOrder = Math.max(0, currentIncompleteStep.order - 1);

      // Only compare with the previous step if the list contains it
      if (allGeocodedSteps.stream().count() > previousStepOrder) {
        // Picks the previous step by list position, which matches its order when orders run 0, 1,
        // 2 without gaps.
        Step previousStep = allGeocodedSteps.get(previousStepOrder);
        // Reminder is valid if steps have different locations
        if (Objects.equals(currentIncompleteStep.latitude, previousStep.latitude) && Objects
            .equals(currentIncompleteStep.longitude, previousStep.longitude)) {

          // prevent any reminder on the current geocoded step with same location as previous step
          Optional<String> hash = shouldDisplayReminder(currentIncompleteStep, job, type);
          if (hash.isPresent()) {
            saveReminderHash(hash.get());
          }

          return Optional.empty();
        } else {
          return firstIncompleteGeocodedStepOptional;
        }
      }
    }
    return Optional.empty();
  }

  /**
   * Sorts its own copy by order and compares orders, not identity, with the first entry.
   */
  boolean isStepCurrentIncompleteStep(Step step, List<Step> incompleteGeocodedSteps) {
    // load only incomplete steps
    incompleteGeocodedSteps = incompleteGeocodedSteps.stream()
        .sorted(Comparator.comparing(Step::getOrder))
        .collect(Collectors.toList());

    Optional<Step> firstIncompleteGeocodedStepOptional = incompleteGeocodedSteps.stream().findFirst();

    if (firstIncompleteGeocodedStepOptional.isPresent()) {
      Step currentIncompleteStep = firstIncompleteGeocodedStepOptional.get();

      return currentIncompleteStep.order == step.order;
    }
    // With no incomplete geocoded steps the step counts as current, which selects the shorter
    // message.
    return true;
  }

  /*
  *  Loads today's uncompleted jobs to check
  *  All started jobs, ordered by date
  *  Otherwise the first accepted job
  * */
  private List<Job> nextValidJobs() {

    // Filled only in the accepted-job case below.
    List<Job> jobList = new ArrayList<>();
    Predicate<Job> isToday = Job::isToday;
    Predicate<Job> isCompleted = Job::isCompleted;
    Predicate<Job> isStarted = Job::isStarted;
    // Today's jobs that are not completed.
    List<Job> todaysJobs = allJobs.stream().filter(isToday).collect(Collectors.toList())
        .stream()
        .filter(isCompleted.negate()).collect(Collectors.toList());

    List<Job> startedJobs = todaysJobs.stream().filter(isStarted).collect(Collectors.toList());

    // Started jobs win: all of them are returned, earliest ordering date first.
    if (!startedJobs.isEmpty()) {
      startedJobs.sort(Comparator.comparing(Job::getOrderingDate));
      return startedJobs;
    }

    Predicate<Job> isAccepted = Job::isAccepted;
    List<Job> acceptedJobs = todaysJobs.stream().filter(isAccepted).collect(Collectors.toList());

    // Otherwise only the earliest accepted job is checked; if none is accepted the list stays
    // empty and no location reminder fires.
    acceptedJobs.sort(Comparator.comparing(Job::getOrderingDate));
    Optional<Job> firstAcceptedJob = acceptedJobs.stream().findFirst();
    if (firstAcceptedJob.isPresent()) {
      jobList.add(firstAcceptedJob.get());
    }

    return jobList;
  }

  /*
   * If outside range for departure of next valid steps of valid jobs
   * */
  private void checkDepartureReminder(Location location) {
    List<Job> jobList = nextValidJobs();

    for (Job job : jobList) {

      List<Step> incompleteGeocodedSteps = incompleteGeocodedSteps(job);

      // The first incomplete geocoded step, with no comparison against the previous step.
      Optional<Step> step = nextValidGeocodedStep(job, ReminderType.DEPARTURE);

      // valid reminder alert
      if (step.isPresent()) {
        Step nextValidGeocodedStep = step.get();
        if (nextValidGeocodedStep.longitude == null || nextValidGeocodedStep.latitude == null)
          continue;
        // User has departed from step
        Location stepLocation = new Location("stepLocation");
        stepLocation.setLatitude(nextValidGeocodedStep.latitude);
        stepLocation.setLongitude(nextValidGeocodedStep.longitude);

        double distance = stepLocation.distanceTo(location);
        // Strictly farther than the radius; for example 301 meters counts as departed, 300 does
        // not.
        boolean isDeparted = DEFAULT_ALERT_DISTANCE < distance;

        boolean isCurrentIncompleteStep = isStepCurrentIncompleteStep(nextValidGeocodedStep, incompleteGeocodedSteps);
        if (isDeparted) {
          displayDepartureAlert(nextValidGeocodedStep, job, isCurrentIncompleteStep);
        }
      }
    }
  }

  /*
   * Gives Alert to User
   * */
  private void displayDepartureAlert(final Step step, final Job job, boolean isCurrentIncompleteStep) {
    // Refused unless an arrival hash for this step already exists and no departure hash does.
    Optional<String> hash = shouldDisplayReminder(step, job, ReminderType.DEPARTURE);
    if (hash.isPresent()) {
      saveReminderHash(hash.get());
    } else {
      VWLog.i("AutomaticReminderSession", "Display Departure Reminder Aborted");
      return;
    }

    // Same background and foreground split as the arrival alert.
    if (App.get().isAppInBackground()) {
      createBackgroundDepartureAlert(step, job, isCurrentIncompleteStep);
    } else {
      App.get().getCurrentActivity().runOnUiThread(() -> {
        createForegroundDepartureAlert(step, job, isCurrentIncompleteStep);
        isDisplayingAlert = true;
      });
    }
  }

  /*
  * Gives Alert to User
  * */
  private void createForegroundDepartureAlert(final Step step, final Job job, boolean isCurrentIncompleteStep){
    String message;
    if (step.formatted_address != null && job.customer_name != null) {
      if (isCurrentIncompleteStep) {
        message = String.format(
            "You have departed from %s. Would you like to complete '%s' step for %s?",
            step.formatted_address, step.name, job.customer_name);
      } else {
        message = String.format(
            "You have departed from %s. Would you like to complete '%s' step and all previous steps for %s?",
            step.formatted_address, step.name, job.customer_name);
      }
    } else {
      // Generic wording when the address or customer name is missing.
      message = "You have departed from your last step. Would you like to complete it?";
    }
    final Activity activity = App.get().getCurrentActivity();
    new AlertDialog.Builder(activity)
        .setTitle("Departure Reminder")
        .setMessage(message)
        .setPositiveButton("Complete Step",
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                // Completes this step and every earlier incomplete one, then allows new reminders.
                updateAllStepsIncluding(step, job);
                isDisplayingAlert = false;
              }
            })
        .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            isDisplayingAlert = false;
          }
        })
        .show();

  }

  /*
   * Gives Alert to User
   * */
  private void createBackgroundDepartureAlert(final Step step, final Job job, boolean isCurrentIncompleteStep){
    String message;
    if (step.formatted_address != null && job.customer_name != null) {
      if (isCurrentIncompleteStep) {
        message = String.format(
            "You have departed from %s. Would you like to complete '%s' step for %s?",
            step.formatted_address, step.name, job.customer_name);
      } else {
        message = String.format(
            "You have departed from %s. Would you like to complete '%s' step and all previous steps for %s?",
            step.formatted_address, step.name, job.customer_name);
      }
    } else {
      message = "You have departed from your last step. Would you like to complete it?";
    }
    Notifier
        .showMobileRemindersNotification(App.get().getApplicationContext(), "Departure Reminder",
            message);
  }

  /*
  * If any job is due to start within 15 minutes
  * Does not depend on user's location
  * */
  private void checkScheduleReminder() {

    Predicate<Job> isToday = Job::isToday;
    Predicate<Job> isCompleted = Job::isCompleted;
    Predicate<Job> isNotCompleted = c -> !c.isCompleted();
    Predicate<Job> isStarted = Job::isStarted;
    Predicate<Job> isNotStarted = c -> !c.isStarted();

    // Schedule reminders ignore location and only look at today's jobs.
    List<Job> todaysJobs = allJobs.stream().filter(isToday).collect(Collectors.toList());
    List<Job> todaysJobsCompleted = todaysJobs.stream().filter(isCompleted).collect(Collectors.toList());
    List<Job> todaysJobsStarted = todaysJobs.stream().filter(isStarted).collect(Collectors.toList());

    List<Job> todaysJobsNotCompleted = todaysJobs.stream().filter(isNotCompleted).collect(Collectors.toList());
    List<Job> todaysJobsNotStarted = todaysJobsNotCompleted.stream().filter(isNotStarted).collect(Collectors.toList());

    // determine if there is a currently started job - no notification allowed
    long startedJobs = todaysJobsStarted.stream().count() - todaysJobsCompleted.stream().count();
    // Needs at least one job that is neither completed nor started, and no job in progress.
    if (todaysJobsNotStarted.stream().count() > 0 && startedJobs == 0) {
      Comparator<Job> compareByOrderingDate = Comparator.comparing(Job::getOrderingDate);
      // Only remind if start date is within next 15 minutes

      todaysJobsNotStarted = todaysJobsNotStarted.stream()
          .sorted(compareByOrderingDate).collect(Collectors.toList());

      // Only jobs whose start falls within fifteen minutes, as decided by Job.
      Predicate<Job> startingWithinFifteen = Job::isWithinFifteenMinutes;
      List<Job> todaysJobsToBeStartedSoon = todaysJobsNotStarted.stream()
          .filter(startingWithinFifteen).collect(Collectors.toList());

      for (Job job : todaysJobsToBeStartedSoon) {
        // Takes the first step in the job's own list order, without sorting by step order.
        Optional<Step> step = job.steps.stream().findFirst();
        if (step.isPresent()) {
          displayScheduleAlert(step.get(), job);
        }
      }
    }
  }

  /*
   * Gives Alert to User
   * */
  private void displayScheduleAlert(Step step, Job job) {
    // Uses the SCHEDULE hash, so each job's first step gets at most one schedule reminder.
    Optional<String> hash = shouldDisplayReminder(step, job, ReminderType.SCHEDULE);
    if (hash.isPresent()) {
      saveReminderHash(hash.get());
    } else {
      VWLog.i("AutomaticReminderSession", "Display Scheduled Reminder Aborted");
      return;
    }

    if (App.get().isAppInBackground()) {
      createBackgroundScheduleAlert(step, job);
    } else {
      App.get().getCurrentActivity().runOnUiThread(() -> {
        createForegroundScheduleAlert(step, job);
        isDisplayingAlert = true;
      });
    }

  }

  /*
   * Gives Alert to User
   * */
  private void createForegroundScheduleAlert(final Step step, final Job job) {
    String message;
    // Without a job id no request can be made, so no dialog is shown; the busy flag stays as it
    // was.
    if (job._id == null) {
      return;
    }
    final Long jobId = job._id;
    if (job.customer_name != null) {
      if (job.planned_start_at != null) {

        message = String.format(
            "Job %s for %s is scheduled to start at %s. Would you like to complete '%s' step?",
            jobId, job.customer_name,
            new SimpleDateFormat("HH:mm", Locale.getDefault()).format(job.planned_start_at),
            step.name);

      } else {
        message = String.format(
            "Job %s for %s is scheduled to start soon. Would you like to complete '%s' step?",
            jobId, job.customer_name, step.name);
      }
    } else {
      // Shown when the customer name is missing; the button still accepts this job.
      message = "You appear to be without a job. Would you like to accept another starting soon?";
    }
    final Activity activity = App.get().getCurrentActivity();
    new AlertDialog.Builder(activity)
        .setTitle("Schedule Reminder")
        .setMessage(message)
        .setPositiveButton("Complete Step",
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                // The request may not run on the main thread: it and the local updates that follow
                // its answer run on a thread of their own.
                new Thread(() -> {
                  try {
                    // Accepts the job on the server; local changes happen only on a successful
                    // status.
                    if (HttpUtil.isSuccess(VworkServiceInstance.get().putAcceptDeclineJob(jobId,
                        JsonWrapper.wrap("job", "confirmation", "accepted"),
                        prefsHelper.getAccessToken()).getStatus())) {

                      try {
                        // Reloads the job from the database so the stored copy gets the accepted
                        // state and a cleared auto decline period.
                        Job jobToUpdate = Daos.get(Job.class).queryForId(jobId);
                        jobToUpdate.confirmation = "accepted";
                        jobToUpdate.auto_decline_period = null;
                        Daos.get(Job.class).update(jobToUpdate);
                        // Completes the step and all earlier incomplete steps of the reloaded job.
                        updateAllStepsIncluding(step, jobToUpdate);
                        // Records the acceptance in the sync activity log.
                        Daos.get(SyncActivityEntry.class).create(
                            new SyncActivityEntry(1, true,
                                "Accepted job", null, null));
                      } catch (SQLException e) {
                        e.printStackTrace();
                      }
                    }
                  } catch (RetrofitError e) {
                    // A failed request leaves the local job unchanged.
                    VWLog.e("TAG", "onComplete failed", e);
                    e.printStackTrace();
                  }
                  // Runs after success, failure or a database error, so reminders are never
                  // blocked for good.
                  isDisplayingAlert = false;
                }, "ScheduleReminderAcceptThread").start();
              }
            })
        .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            isDisplayingAlert = false;
          }
        })
        .show();

  }

  /*
   * Gives Alert to User
   * */
  private void createBackgroundScheduleAlert(final Step step, final Job job) {
    String message;
    if (job._id == null) {
      return;
    }
    final Long jobId = job._id;

    if (job.customer_name != null) {
      if (job.planned_start_at != null) {
        // Unlike the dialog, the start time is printed with the default string form of the value.
        message = String.format(
            "Job %s for %s is scheduled to start at %s. Would you like to complete '%s' step?",
            jobId, job.customer_name, job.planned_start_at, step.name);
      } else {
        message = String.format(
            "Job %s for %s is scheduled to start soon. Would you like to complete '%s' step?",
            jobId, job.customer_name, step.name);
      }
    } else {
      message = "You appear to be without a job. Would you like to accept another starting soon?";
    }

    Notifier.showMobileRemindersNotification(App.get().getApplicationContext(), "Schedule Reminder",
        message);
  }

  /**
   * Joins display id, step order and type name, for example 12, 3 and DEPARTURE give
   * "123DEPARTURE"; job id is not used.
   */
  public String createHash(Step step, Job job, ReminderType type) {
    return job.display_id + String.valueOf(step.order) + type;
  }

  /**
   * Adds to the stored set by writing back a copy.
   */
  public void saveReminderHash(String hash) {
    Context context = App.get().getApplicationContext();
    SharedPreferences sharedPreferences = context
        .getSharedPreferences(myPreferencesKey, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    // copy, since the set returned by SharedPreferences must not be modified
    Set<String> hashes = new HashSet<>(sharedPreferences.getStringSet(reminderHashKey, new HashSet<>()));
    hashes.add(hash);
    editor.putStringSet(reminderHashKey, hashes);
    // Written synchronously, so a following containsHash on this thread sees the new hash.
    editor.commit();
  }

  /**
   * Rebuilds every possible hash for the job and removes those found in the stored set; nothing
   * happens if no set is stored.
   */
  public void removeAllHashesForJob(long jobId) {
    SharedPreferences sharedPreferences = App.get().getApplicationContext()
        .getSharedPreferences(myPreferencesKey, Context.MODE_PRIVATE);
    Set<String> storedHashes = sharedPreferences.getStringSet(reminderHashKey, null);
    if (storedHashes != null) {
      // copy, since the set returned by SharedPreferences must not be modified
      Set<String> hashes = new HashSet<>(storedHashes);
      Set<String> jobHashes = hashesForJob(jobId);
      Iterator<String> iterator = hashes.iterator();
      while (iterator.hasNext()) {
        String hash = iterator.next();
        // Removes every stored hash built from this job's steps and reminder types.
        if (jobHashes.contains(hash)) {
          iterator.remove();
        }
      }
      // Written asynchronously, unlike saveReminderHash.
      sharedPreferences.edit().putStringSet(reminderHashKey, hashes).apply();
    }
  }

  /**
   * Builds one hash per step and reminder type; a job with 4 steps yields up to 12 hashes.
   */
  private Set<String> hashesForJob(long jobId) {
    Set<String> jobHashes = new HashSet<>();
    // Looks in the loaded jobs first and falls back to the database; if neither has the job, the
    // set is empty and nothing is removed.
    Job job = allJobs.stream().filter(j -> Objects.equals(j._id, jobId)).findFirst().orElse(null);
    if (job == null) {
      try {
        job = Daos.get(Job.class).queryForId(jobId);
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }
    if (job != null && job.steps != null) {
      for (Step step : job.steps) {
        for (ReminderType type : ReminderType.values()) {
          jobHashes.add(createHash(step, job, type));
        }
      }
    }
    return jobHashes;
  }

  /**
   * Reads the stored set each time; with nothing stored, every hash is reported absent.
   */
  public boolean containsHash(String hash) {
    SharedPreferences sharedPreferences = App.get().getApplicationContext()
        .getSharedPreferences(myPreferencesKey, Context.MODE_PRIVATE);
    Set<String> hashes = sharedPreferences.getStringSet(reminderHashKey, null);
    if (hashes != null) {
      return hashes.contains(hash);
    }
    return false;
  }

  private void updateStepStatus(Step step, Job job) {
    // Completion is handed to StepCompleter with the current activity.
    StepCompleter.completeStep(step, job, App.get().getCurrentActivity());
  }

  /**
   * Completes, in ascending order, every incomplete step whose order is at most the given step's
   * order; completed steps are left alone.
   */
  private void updateAllStepsIncluding(final Step current, final Job currentJob) {
    Predicate<Step> isNotCompleted = stepNotCompleted -> !stepNotCompleted.isCompleted();

    List<Step> incompleteSteps = currentJob.steps.stream()
        .filter(isNotCompleted).collect(Collectors.toList());
    incompleteSteps.sort(Comparator.comparing(Step::getOrder));

    for (Step step : incompleteSteps) {
      // For example with incomplete steps of order 1, 2 and 4 and a current order of 2, steps 1
      // and 2 are completed.
      if (step.order <= current.order) {
        updateStepStatus(step, currentJob);
      }
    }
  }
}
