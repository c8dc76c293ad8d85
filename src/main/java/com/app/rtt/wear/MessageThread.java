/*
 * Sends one text payload to every connected wearable node on a background thread and reports
 * outcomes through an optional OnSendMessageListener. run() blocks on the connected-node query,
 * then for each node registers a one-shot reply listener, sends the payload bytes under the given
 * path, and waits for that send before moving on. A listener set after start() misses any callback
 * that fires before it is set; with no nodes, only onEmptyWear is called.
 */
package com.app.rtt.wear;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.lib.logger.Logger;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class MessageThread extends Thread {
    private final String Tag = getClass().getName();

    private Context context;
    private OnSendMessageListener listener;
    private String path;
    private String message;
    private Handler myHandler;
    public MessageThread(Context context, String path, String  msg){
        this.path = path;
        this.message = msg;
        this.context = context;
    }

    public void setHandler(Handler handler){
        this.myHandler = handler;
    }

    public void addSendMessageListener(OnSendMessageListener messageListener){
        this.listener = messageListener;
    }

    @Override
    public void run() {

        try {
            // Tasks.await blocks until the node list arrives, and it throws on the main thread,
            // which is why it runs here. A failure or interruption ends run() in the outer catches
            // without any listener call.
            Task<List<Node>> task = Wearable.getNodeClient(context).getConnectedNodes();

            List<Node> connectedNodes = Tasks.await(task);
            Logger.v(Tag,"Get wear node, which connected to phone. Size of nodes = " + ((connectedNodes != null) ? connectedNodes.size(): "null"), true);

            // A null node list and an empty one are treated the same: nothing is sent and
            // onEmptyWear is reported once.
            if(connectedNodes != null && connectedNodes.size() != 0){
                for(Node node : connectedNodes) {

                    Logger.v(Tag, "Send message for node id " + node.getId() + " node name " + node.getDisplayName(), true);
                    MessageClient messageClient = Wearable.getMessageClient(context);
                    // Each node gets a reply listener that removes itself after the first message
                    // this client receives, whichever node sent it, and hands that message to
                    // OnRecivedMessage.
                    messageClient.addListener(new MessageClient.OnMessageReceivedListener() {
                        @Override
                        public void onMessageReceived(@NonNull MessageEvent messageEvent) {
                            if(listener != null)
                                listener.OnRecivedMessage(messageEvent);
                            messageClient.removeListener(this);
                        }
                    });
                    // getBytes() encodes with the platform default charset, which is UTF-8 on
                    // Android.
                    Task<Integer> t = messageClient.sendMessage(node.getId(),path,message.getBytes());
                    // onComplete is reported only when the task both finished and succeeded; a
                    // failed or cancelled send goes to onError with the task.
                    t.addOnCompleteListener(task1 -> {
                        if(task1.isComplete() && task1.isSuccessful()){
                            if(listener != null)
                                listener.onComplete(task1);
                        }else {
                            if(listener != null)
                                listener.onError(task1);
                        }
                    });
                    // This listener also runs on a failed send, so a failure reaches onError a
                    // second time, here with a null task; implementations must accept null.
                    t.addOnFailureListener(e -> {
                        if(listener != null)
                            listener.onError(null);
                    });
                    // Waiting here keeps the sends to different nodes one after another; a failed
                    // send is only logged, and the loop continues with the next node.
                    try {
                        Integer in = Tasks.await(t);
                    } catch (ExecutionException e) {
                        Logger.e(Tag, "Error of send message with exception: " + e.getMessage(), true);
                    } catch (InterruptedException e) {
                        Logger.e(Tag, "Error of send message with exception: " + e.getMessage(), true);
                    }
                }
            }else {
                if(listener != null)
                    listener.onEmptyWear();
            }
        } catch (ExecutionException e) {
            Logger.e(Tag, "Error of send message with exception: " + e.getMessage(), true);
        } catch (InterruptedException e) {
            Logger.e(Tag, "Error of send message with exception: " + e.getMessage(), true);
        }
    }

    private boolean sendMessage( String msg){
        if(myHandler != null){
            Bundle bundle = new Bundle();
            bundle.putString("message", msg);
            Message message = myHandler.obtainMessage();
            message.setData(bundle);
            myHandler.sendMessage(message);
            return true;
        }else
            return false;
    }

    /**
     * Task completion listeners added without an executor run on the main thread, so onComplete
     * and onError arrive there, not on this thread.
     */
    public interface OnSendMessageListener{
        void onError(Task<Integer> task);
        void onEmptyWear();
        void onComplete(Task<Integer> task);
        void OnRecivedMessage(MessageEvent messageEvent);
    }
}
