package com.evsanor.monetize;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/** Test support: the SDK keeps its init flag for the whole process, so each test starts anew. */
final class TestGame {
  static void resetSdk() {
    try {
      Field field = MonetizeManager.class.getDeclaredField("mIsInitialized");
      field.setAccessible(true);
      ((AtomicBoolean) field.get(null)).set(false);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }
}
