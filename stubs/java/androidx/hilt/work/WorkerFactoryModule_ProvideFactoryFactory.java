package androidx.hilt.work;

import androidx.work.ListenableWorker;

import java.util.Map;

import javax.inject.Provider;

/** Stand-in (hilt-work): the binding that turns the worker map into a HiltWorkerFactory. */
public final class WorkerFactoryModule_ProvideFactoryFactory {
    public static HiltWorkerFactory provideFactory(Map<String, Provider<WorkerAssistedFactory<? extends ListenableWorker>>> workerFactories) {
        return new HiltWorkerFactory(workerFactories);
    }
}
