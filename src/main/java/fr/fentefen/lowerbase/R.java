package fr.fentefen.lowerbase;

public final class R {

    private R() {
    }

    public static final class string {
        public static final int main_app_title = 0x7f110200;
        public static final int push_app_title = 0x7f110284;

        private string() {
        }
    }
}
