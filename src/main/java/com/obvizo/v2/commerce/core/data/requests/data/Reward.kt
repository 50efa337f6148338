/*
 * Models a reward with its promo code, promo value, expiry and condition, and lets it travel
 * through a Parcel. writeToParcel writes six fields in a fixed order, and CREATOR.createFromParcel
 * reads them back in that same order, so both must change together. The promo type travels as its
 * enum name and the condition as a nested Parcelable.
 */
package com.obvizo.v2.commerce.core.data.requests.data

import android.os.Parcel
import android.os.Parcelable

import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel

data class Reward(
    val name: String,
    val promoCode: String,
    val promoType: RewardPromoType,
    val promoValue: String,
    val expireDate: String,
    val conditionType: RewardConditionType
) : AbsCommerceBaseModel(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(promoCode)
        // Stored as the constant's name; reading restores it with valueOf, which throws if the
        // name matches no RewardPromoType constant.
        parcel.writeString(promoType.name)
        parcel.writeString(promoValue)
        parcel.writeString(expireDate)
        // writeParcelable records the concrete subclass before its fields, which is how
        // readParcelable later picks the matching creator.
        parcel.writeParcelable(conditionType, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Reward> {
            override fun createFromParcel(parcel: Parcel): Reward {
                // Every read uses !!, so a null string in the parcel throws instead of building a
                // partial Reward.
                return Reward(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    RewardPromoType.valueOf(parcel.readString()!!),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readParcelable<RewardConditionType>(Reward::class.java.classLoader)!!
                )
            }

            override fun newArray(size: Int): Array<Reward?> {
                return arrayOfNulls(size)
            }
        }
    }

}
