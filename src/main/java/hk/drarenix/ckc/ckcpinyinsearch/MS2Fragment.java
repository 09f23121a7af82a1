package hk.drarenix.ckc.ckcpinyinsearch;

/**
 * Step of the pinyin picker that sets S2, the final (Hanyu Pinyin), as CS2Fragment does for ILE.
 */
public class MS2Fragment extends CS2Fragment {

    @Override
    int getLayoutId() {
        return R.layout.fragment_ms2;
    }

    /**
     * btnAll, then btn00 to btn33, one per final
     */
    @Override
    int[] getButtonIds() {
        return new int[]{
                R.id.btnAll, R.id.btn00, R.id.btn01, R.id.btn02, R.id.btn03, R.id.btn04, R.id.btn05,
                R.id.btn06, R.id.btn07, R.id.btn08, R.id.btn09, R.id.btn10, R.id.btn11, R.id.btn12,
                R.id.btn13, R.id.btn14, R.id.btn15, R.id.btn16, R.id.btn17, R.id.btn18, R.id.btn19,
                R.id.btn20, R.id.btn21, R.id.btn22, R.id.btn23, R.id.btn24, R.id.btn25, R.id.btn26,
                R.id.btn27, R.id.btn28, R.id.btn29, R.id.btn30, R.id.btn31, R.id.btn32, R.id.btn33
        };
    }
}
