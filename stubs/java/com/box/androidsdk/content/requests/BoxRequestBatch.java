// Stand-in for the Box Android Content SDK batch request (not served): sends each request in turn.
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxException;

import java.util.ArrayList;

public class BoxRequestBatch extends BoxRequest<ArrayList<Object>> {
    public final ArrayList<BoxRequest> requests = new ArrayList<>();

    public BoxRequestBatch addRequest(BoxRequest request) {
        requests.add(request);
        return this;
    }

    @Override
    public ArrayList<Object> send() throws BoxException {
        ArrayList<Object> results = new ArrayList<>();
        for (BoxRequest request : requests) {
            results.add(request.send());
        }
        return results;
    }
}
