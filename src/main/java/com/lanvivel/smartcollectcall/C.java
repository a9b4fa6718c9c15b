/*
 * Gathers constant codes and preference key names shared across the app: outgoing-call states,
 * local action and call-status codes, internal notification and job ids, delay bounds, message
 * framing and input-filter types. It holds no state or logic.
 */
package com.lanvivel.smartcollectcall;

public class C {
  public static final String NOTIFICATION_CHANNEL_ID = "NOTIFICATION_CHANNEL_ID";

  // UE call by outgoing State
  public static final int OUT_STATE_IDLE              = 0;
  public static final int OUT_STATE_PREPARE_CALL      = 1;
  public static final int OUT_STATE_START_CALL        = 2;
  public static final int OUT_STATE_COMMUNICATE       = 3;
  public static final int OUT_STATE_STOP_CALL         = 4;


  // Local action by UE
  public static final int ACTION_IDLE                 = 0;
  /**
   * The ACTION_ codes and the STATUS_ codes below carry the same numbers name for name, 0 through
   * 9, so converting between the two sets keeps the number unchanged.
   */
  public static final int ACTION_REQ_PREPARE_CALL     = 1;
  public static final int ACTION_REQ_PREPARE_FAIL     = 2;
  public static final int ACTION_REQ_START_CALL       = 3;
  public static final int ACTION_REQ_STOP_CALL        = 4;
  public static final int ACTION_REQ_TIMEOUT          = 5;
  public static final int ACTION_RCV_RINGBACK         = 6;
  public static final int ACTION_RCV_REL_BUSY         = 7;
  public static final int ACTION_RCV_REL_DISCONNECT   = 8;
  public static final int ACTION_RCV_REL_NORMAL       = 9;

  // Event by call
  public static final int STATUS_IDLE                 = 0;
  public static final int STATUS_REQ_PREPARE_CALL     = 1;
  public static final int STATUS_REQ_PREPARE_FAIL     = 2;
  public static final int STATUS_REQ_START_CALL       = 3;
  public static final int STATUS_REQ_STOP_CALL        = 4;
  public static final int STATUS_REQ_TIMEOUT          = 5;
  public static final int STATUS_RCV_RINGBACK         = 6;
  public static final int STATUS_RCV_REL_BUSY         = 7;
  public static final int STATUS_RCV_REL_DISCONNECT   = 8;
  public static final int STATUS_RCV_REL_NORMAL       = 9;

  // used internal
  public static final int NOTIFICATION_ID_SMART_MANAGER_SERVICE = 100;
  public static final int NOTIFICATION_ID_ROBOT_SERVICE = 999;

  public static final int JOB_ID_NETWORKING = 100;
  public static final int JOB_ID_BACKGROUND = 101;

  /**
   * 1000 ms × 60 gives 60,000 ms, and MAX_DELAY is ten times that, 600,000 ms.
   */
  public static final long MIN_DELAY = 1000 * 60;        // one minute (in milliseconds)
  public static final long MAX_DELAY = 1000 * 60 * 10;   // ten minutes (in milliseconds)

  /**
   * Each preference key's string value is identical to its constant name.
   */
  public static final String prefNetworkingServiceRunTime     = "prefNetworkingServiceRunTime";
  public static final String prefSmartManagerRunTime          = "prefSmartManagerRunTime";
  public static final String prefXmsNotificationRemovedTime   = "prefXmsNotificationRemovedTime";

  public static final String prefAdViewHeight = "prefAdViewHeight";
  public static final String prefIAMSendTime = "prefIAMSendTime";
  public static final String prefIAM200OKTime = "prefIAM200OKTime";
  
  // --------------
  // package between Main and Service

  public static final String MSG_HEADER = "D";
  /**
   * A one-character String holding a carriage return, built with String.valueOf so it can be
   * concatenated or passed where a String is required.
   */
  public static final String MSG_DELIMITER = String.valueOf('\r');

  // --------------
  // input filter type

  public static final int INPUT_TYPE_ID            = 1;
  public static final int INPUT_TYPE_NAME          = 2;
  public static final int INPUT_TYPE_PWD           = 3;
  public static final int INPUT_TYPE_PHONE         = 4;

  public static final int LIST_MAX_LENGTH = 100;
};
