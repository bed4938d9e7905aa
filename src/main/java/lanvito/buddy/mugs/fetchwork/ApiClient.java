package lanvito.buddy.mugs.fetchwork;

import g.m;

class ApiClient {

    private static m instance;

    // static method to create instance of Retrofit client 'instance'
    static m getClient() {
        if (instance == null) {
            m.b_2 builder = new m.b_2();
            builder.b("http://printshop.example/site/work/admin/");
            builder.a(g.p.a.a.d());
            instance = builder.d();
        }

        return instance;
    }
}
