/*
 * Immutable licence-check result holding a success flag, a typed result value and a message, all
 * fixed at construction.
 */
package kd.sihc.soebs.common.constants.dto.response.cert;

import java.io.Serializable;

/**
 * 许可校验结果：success 为 false 时不可继续；result 为 WARNING（接近上限）或 EXCEED（超出上限）时提示 message
 */
public class CertResDTO<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean success;
    private final T result;
    private final String message;

    public CertResDTO(boolean success, T result, String message) {
        this.success = success;
        this.result = result;
        this.message = message;
    }

    public boolean getSuccess() {
        return success;
    }

    public T getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Shows null for missing parts and prints the result through its own toString.
        return "CertResDTO{success=" + success + ", result=" + result + ", message=" + message + "}";
    }
}
