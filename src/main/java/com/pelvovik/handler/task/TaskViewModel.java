/*
 * Keeps tasks in a list with the newest last and announces changes through LiveData carrying "add"
 * or "remove". getCurrentTask returns that last task, or null when the list is empty. removeTask
 * and clearTasks cancel tasks before dropping them, but clearTasks posts no change. Values go out
 * through postValue, so these methods may be called off the main thread.
 */
package com.pelvovik.handler.task;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

public class TaskViewModel extends AndroidViewModel {

    private final ArrayList<BaseTask> tasks = new ArrayList<>();
    private final MutableLiveData<String> taskChanges = new MutableLiveData<>();

    public TaskViewModel(@NonNull Application application) {
        super(application);
    }

    public BaseTask getCurrentTask(){
        if (tasks.size()>0){
            return tasks.get(tasks.size()-1);
        }else return null;
    }

    public MutableLiveData<String> getTaskChanges() {
        return taskChanges;
    }

    public void notifyTaskAdded() {
        taskChanges.postValue("add");
    }

    public void addTask(BaseTask task) {
        tasks.add(task);
        taskChanges.postValue("add");
    }

    public void clearTasks() {
        for (BaseTask task : tasks) {
            task.cancel();
        }
        tasks.clear();
    }

    public void removeTask(BaseTask task) {
        if (null != task) {
            task.cancel();
            tasks.remove(task);
        }
        // Posts "remove" even when task is null and nothing was removed.
        taskChanges.postValue("remove");
    }
}
